package com.telriren;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder side of the service. Each transaction code maps to one abstract getter, whose result is
 * written to the reply parcel.
 */
public abstract class ServiceStub extends Binder implements RemoteTokenService {

    public static final int INIT_FLAG;

    static {
        INIT_FLAG = 0;
    }

    public abstract String getChannel();

    public abstract String getStatus();

    public abstract String getName();

    public ServiceStub() {
        attachInterface(this, decode("076d63222e7367673c227f732e1c4764617d6869696a7b74726a5c6c6c0b066c4c6c44496c6944467b707675666367", 29));
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String descriptor = decode("07141a5b570a1e1e455b060a57653e1d180411101013020d0b13251515727f1535153d3015103d3f02090f0c1f1a1e", 100);
        // Only codes in the user range 1 to 0xFFFFFF must carry the interface token. System codes
        // skip the check.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(descriptor);
        }
        String availability;
        // This is Binder's standard interface-descriptor query. It replies with the descriptor
        // alone, without a no-exception header.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(descriptor);
            return true;
        } else if (code == 5) {
            availability = getName();
            reply.writeNoException();
            reply.writeString(availability);
            return true;
        } else if (code == 4) {
            availability = getStatus();
            reply.writeNoException();
            reply.writeString(availability);
            return true;
        } else if (code == 3) {
            availability = getToken();
            reply.writeNoException();
            reply.writeString(availability);
            return true;
        } else if (code == 2) {
            availability = getChannel();
            reply.writeNoException();
            reply.writeString(availability);
            return true;
        } else if (code != 1) {
            // Codes other than 1 to 5 and the descriptor query go to the base Binder handling.
            return super.onTransact(code, data, reply, flags);
        } else {
            // Code 1 replies with an int, 1 for true and 0 for false, while codes 2 to 5 reply
            // with strings.
            boolean isAvailable = isEnabled();
            reply.writeNoException();
            reply.writeInt(isAvailable ? 1 : 0);
            return true;
        }
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    // Hex-decodes the input and undoes the XOR chain keyed by the seed.
    public static String decode(String encoded, int seed) {
        try {
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] output = new byte[length];
            for (int index = 0; index < length; index++) {
                output[index] = (byte) ("0123456789abcdef".indexOf(chars[index * 2]) << 4 | "0123456789abcdef".indexOf(chars[index * 2 + 1]));
            }
            // Same scheme as the other decoders, with this class's own constants.
            byte key = (byte) (seed ^ 124);
            output[0] = (byte) (output[0] ^ 100);
            for (int index = 1; index < length; index++) {
                output[index] = (byte) ((output[index] ^ output[index - 1]) ^ key);
            }
            return new String(output, "UTF-8");
        } catch (Exception e) {
            return "";
        }

    }
}
