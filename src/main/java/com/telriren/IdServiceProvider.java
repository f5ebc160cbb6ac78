/*
 * Binds to a remote service through BoundServiceProbe, using an intent built here. When a binder
 * arrives, it wraps the binder as a RemoteDeviceInfo and passes itself to the EventCollector.
 * isAvailable and getToken then query that remote object. A missing object or any thrown error
 * becomes false or null, so they give real answers only after handleBinder has run with a non-null
 * binder. The intent action, package, service name and interface descriptor are stored as hex text
 * and decoded at run time.
 */
package com.telriren;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

public final class IdServiceProvider extends BoundServiceProbe {
    /**
     * Null until handleBinder runs, and set back to null if it receives a null binder.
     */
    public RemoteDeviceInfo remoteInfo;


    public IdServiceProvider(Context ctx, EventCollector provider) {
        super(ctx, provider);
    }

    /**
     * Returns false when not connected and when any Throwable is raised.
     */
    @Override
    public final boolean isAvailable(){
        if (this.remoteInfo != null) {
            try {
                return this.remoteInfo.isAvailable();
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public final Intent createIntent() {
        // Setting a package as well as an action means only that package's service can match the
        // intent.
        Intent localIntent = new Intent(decode("434b4e525942490e195253405b4e420f0b465359424504075a56",86));
        localIntent.setPackage(decode("41343a7b7737322e253e357275292f3c2d2325",42));
        return localIntent;
    };

    @Override
    public final String getServiceName() {
        return decode("647a594e4646",92);
    }

    /**
     * When the binder belongs to this process, queryLocalInterface returns a RemoteDeviceInfo that
     * is used directly. Otherwise calls go through a RiskServiceProxy over the binder. The
     * collector is notified even for a null binder, so it sees this probe with no remote object.
     */
    @Override
    public final void handleBinder(IBinder service) {
        RemoteDeviceInfo remote;
        if (service == null) {
            int stubMarker = RiskServiceStub.marker;
            remote = null;
        } else {
            IInterface local = service.queryLocalInterface(RiskServiceStub.decode("0b3a347579393c202b303b7c7b272132232d2b6a511b21161033362a333a21", 14));
            remote = local != null && local instanceof RemoteDeviceInfo
                    ? (RemoteDeviceInfo) local : new RiskServiceProxy(service);
        }
        this.remoteInfo = remote;
        eventCollector.collect(this);
    }

    /**
     * Returns the remote device id, or null before binding or when the remote call throws.
     */
    @Override
    public final String getToken() {
        if (this.remoteInfo != null) {
            try {
                return this.remoteInfo.getDeviceId();
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Uses 34 for the first byte and key^18 as the mask. For key 18 the mask is 0, and "22"
     * decodes to a zero byte.
     */
    public static String decode(String encoded, int key) {
        String decoded = "";
        try {
            char[] chars = encoded.toCharArray();
            int length = chars.length / 2;
            byte[] bytes = new byte[length];

            int index;
            for(index = 0; index < length; ++index) {
                int pos = index * 2;
                int value = "0123456789abcdef".indexOf(chars[pos]) << 4;
                value |= "0123456789abcdef".indexOf(chars[pos + 1]);
                bytes[index] = (byte)value;
            }

            byte mask = (byte)(key ^ 18);
            byte acc = (byte)(34 ^ bytes[0]);
            bytes[0] = acc;

            for(index = 1; index < length; ++index) {
                acc = (byte)(acc ^ bytes[index] ^ mask);
                bytes[index] = acc;
            }

            decoded = new String(bytes, "UTF-8");
        } catch(Exception e) {
            //SKIP
        }

        return decoded;
    }
}
