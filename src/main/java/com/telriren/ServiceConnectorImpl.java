/*
 * Connects to a bound device-ID service. createIntent names the component to bind, and
 * handleBinder stores the resulting interface in a static field and then notifies the event
 * collector. isAvailable and getToken query that stored service and report false or null while
 * nothing is connected or a call throws. Names are kept as hex and decoded by the chained-XOR
 * decode.
 */
package com.telriren;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

public final class ServiceConnectorImpl extends BoundServiceProbe {

    /**
     * The field is static, so it is shared by every instance, and the last handleBinder call wins.
     */
    public static IDeviceIdService service;

    public ServiceConnectorImpl(Context ctx, EventCollector dfp) {
        super(ctx, dfp);
    }

    @Override public final boolean isAvailable() {
        if (service == null) return false;
        boolean available = false;
        try {
            // Any Throwable leaves the result false.
            available = service.isSupported();
        } catch (Throwable ignored) {}
        return available;
    }

    @Override public final String getNativeName() {
        // The locally decoded text is passed on to NativeStringDecoder.decode.
        return NativeStringDecoder.decode(decode("2a45191a5153594141191a425e06004b4f59425e59", 24));
    }

    @Override public final Intent createIntent() {
        try {
            Intent intent = new Intent();
            // The first argument is the package name and the second the class name; any exception
            // makes the method return null.
            intent.setClassName(
                    decode("3b4a440512495a010c4755594c404a4b51505142594c40", 6),
                    decode("3b1b155443180b505d1604081d111b1a00010013081d115c7d3604081d111b1a20210013081d11", 87)
            );
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    @Override public final String getServiceName() {
        return decode("142b29233b3b", 98);
    }

    @Override public final void handleBinder(IBinder binder) {
        IDeviceIdService connected;
        // A null binder clears the shared service, so later queries report false or null.
        if (binder == null) {
            int flags = SdkBinderStub.INITIAL_STATE;
            connected = null;
        } else {
            // queryLocalInterface returns the in-process object when the service runs in this
            // process; otherwise the binder is wrapped in DeviceIdServiceProxy.
            IInterface local = binder.queryLocalInterface(SdkBinderStub.decode("43020c4d5a011249440f1d11040802031918190a1104084569032f1d11040802032329141f191a090c08", 48));
            connected = local != null && local instanceof IDeviceIdService
                    ? (IDeviceIdService) local
                    : new DeviceIdServiceProxy(binder);
        }
        service = connected;
        // The collector runs only after service is assigned, so it sees the new connection state.
        eventCollector.collect(this);
    }

    @Override public final String getToken() {
        if (service == null) {
            return null;
        }
        String deviceId = null;
        try {
            deviceId = service.getDeviceId();
        } catch (Throwable ignored) {}
        return deviceId;
    }

    public static String decode(String hex, int seed) {
        try {
            int len = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                bytes[i] = (byte) ((16 * "0123456789abcdef".indexOf(chars[i << 1]))
                        + "0123456789abcdef".indexOf(chars[(i << 1) + 1]));
            }
            // The same scheme as elsewhere in the package, here with seed ^ 0x40 as the chain key
            // and 0x58 for the first byte.
            byte one = (byte) (seed ^ 0x40);
            bytes[0] = (byte) (bytes[0] ^ 0x58);
            for (int i = 1; i < len; i++) {
                bytes[i] = (byte) (bytes[i] ^ bytes[i - 1] ^ one);
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
