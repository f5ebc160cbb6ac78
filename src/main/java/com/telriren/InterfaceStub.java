package com.telriren;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of a Binder interface. The constructor attaches this object under a decoded
 * descriptor. onTransact dispatches transaction codes 1 to 6 to the getters, writes a no-exception
 * marker into the reply and then the result. Any other code goes to the default Binder handling.
 * Subclasses implement the abstract getters.
 */
abstract public class InterfaceStub extends Binder implements RemoteInfoService {
    public static final int DEFAULT_CODE = 0;

    // Decodes a hex string whose bytes are chained together with XOR.
    public static String decode(String str, int size) {
        try {

            int len = str.length() / 2;
            char[] a = str.toCharArray();
            byte[] b = new byte[len];
            byte c = (byte) (size ^ 0x73);
            for (int i = 0; i < len; i++) {
                int index = i * 2;
                byte d = (byte) (("0123456789abcdef".indexOf(a[index]) << 4) | "0123456789abcdef".indexOf(a[index + 1]));
                if (i == 0) {
                    b[i] = (byte) (d ^ 0x35);
                } else {
                    b[i] = (byte) (d ^ b[i - 1] ^ c);
                }
            }
            return new String(b, "UTF-8");

        } catch (Exception e1) {
            return "";
        }
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The descriptor is decoded again on every transaction.
        String descriptor = decode("565d53121c5d51524d40541b1b50424e5b575d5c465754514e4c570b365c70424e5b577d7c787d5e5e575346", 0x22);
        // Codes 1 to 0x00FFFFFF are the user range, so only these must carry the interface token.
        // INTERFACE_TRANSACTION lies above that range and is answered without the check.
        if (code >= 1 && code <= 0x00FFFFFF) {
            data.enforceInterface(descriptor);
        }

        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(descriptor);
                return true;
            }

            case 1:
                // For codes 1, 3 and 4 one leading string argument is read and ignored. Codes 5
                // and 6 read nothing beyond the token.
                data.readString();
                String res = getDeviceInfo();
                reply.writeNoException();
                reply.writeString(res);
                return true;

            case 2:
                // Code 2 passes its string argument to lookup as the key.
                String arg1 = data.readString();
                String res2 = lookup(arg1);
                reply.writeNoException();
                reply.writeString(res2);
                return true;

            case 3:
                data.readString();
                String res3 = getSerial();
                reply.writeNoException();
                reply.writeString(res3);
                return true;

            case 4:
                data.readString();
                String res4 = getPackageName();
                reply.writeNoException();
                reply.writeString(res4);
                return true;


            case 5:
                boolean isRoot = isEnabled();
                reply.writeNoException();
                // The boolean travels as an int, 1 for true and 0 for false, so the reading side
                // must use readInt.
                reply.writeInt(isRoot ? 1 : 0);
                return true;

            case 6:
                String res5 = getVersion();
                reply.writeNoException();
                reply.writeString(res5);
                return true;

            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    public abstract String getDeviceInfo();

    public abstract String getPackageName();

    public abstract String getSerial();

    public abstract String getVersion();

    public abstract boolean isEnabled();

    /**
     * attachInterface registers this object as the local implementation for the descriptor. An
     * in-process queryLocalInterface with the same descriptor then gets this object directly
     * instead of going through a proxy.
     */
    public InterfaceStub() {
        String arg0 = decode("564d43020c4d41425d50440b0b40525e4b474d4c564744415e5c471b264c60525e4b476d6c686d4e4e474356", 50);
        this.attachInterface(this, arg0);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
