package com.telriren;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;

/**
 * Holds a remote status service obtained from a binder and reads a token through it.
 */
public final class ServiceConnector extends BoundServiceProbe {

    public IRemoteStatus service;

    @Override
    public final String getNativeName() {
        return NativeStringDecoder.decode(decode("07227e7328233a3775672c283e25393e7f74372723", 109));
    }

    public ServiceConnector(Context context, EventCollector binderHolder) {
        super(context, binderHolder);
    }

    @Override
    public final String getToken() {
        try {
            // An unset service or any failure during the call yields null rather than an
            // exception.
            IRemoteStatus remoteStatus = this.service;
            if (remoteStatus != null) {
                return remoteStatus.getName();
            }
        } catch (Throwable e) {
            decode("1d09000206185d5316052f3a1c19505103145c", 70);
            e.toString();
        }
        return null;
    }

    @Override
    public final String getServiceName() {
        return decode("3d727b797d63", 61);
    }

    @Override
    public final boolean isAvailable() {
        // A null or empty token both count as absent.
        return !TextUtils.isEmpty(getToken());
    }

    @Override
    public final void handleBinder(IBinder binder) {
        IRemoteStatus remoteStatus;
        // A null binder clears the stored service, but the connector is still registered below.
        if (binder == null) {
            int flag = RemoteStatusStub.INIT_FLAG;
            remoteStatus = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface(RemoteStatusStub.decode("711d13524a0b1a1c0b4c500e041a1b10020e1b175a5e191c1953702e041a3b30020e1b173d3c101a0b0c1e1e1d06302706150e1b17", 24));
            // Uses the in-process implementation when the binder lives in this process, otherwise
            // wraps the binder in a proxy.
            remoteStatus = (localInterface == null || !(localInterface instanceof IRemoteStatus)) ? new RemoteServiceProxy3(binder) : (IRemoteStatus) localInterface;
        }
        this.service = remoteStatus;
        this.eventCollector.collect(this);
    }

    @Override
    public final Intent createIntent() {
        Intent intent = new Intent(decode("16232d6c7435242235726e303a24252e3c302529644e303a24282238232339382b302529", 125));
        // Setting the package restricts the intent to that single app.
        intent.setPackage(decode("160f0140451e1715110f44451c1d0e", 81));
        return intent;
    }

    // Hex-decodes the input and undoes the XOR chain keyed by the seed.
    public static String decode(String encoded, int seed) {
        try {
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] output = new byte[length];
            for (int index = 0; index < length; index++) {
                output[index] = (byte) (("0123456789abcdef".indexOf(chars[index * 2]) << 4) | "0123456789abcdef".indexOf(chars[(index * 2) + 1]));
            }
            byte key = (byte) (seed ^ 82);
            output[0] = (byte) (output[0] ^ 117);
            for (int index = 1; index < length; index++) {
                output[index] = (byte) ((output[index] ^ output[index - 1]) ^ key);
            }
            return new String(output, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        decode("221d04060910", 81);
    }
}
