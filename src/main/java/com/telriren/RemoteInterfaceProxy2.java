package com.telriren;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Thin proxy that wraps a remote {@link IBinder} and forwards two binder
 * calls: a String getter (transaction 1) and a boolean query (transaction 2).
 */
public final class RemoteInterfaceProxy2 implements IInterface {
    public final IBinder mRemote;

    public RemoteInterfaceProxy2(IBinder remote) {
        this.mRemote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.mRemote;
    }

    /** Sends transaction 1 to the remote service and returns the reply string, or "" on failure. */
    public final String fetchValue() {
        if (this.mRemote == null) {
            return "";
        }
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        String value = "";
        try {
            // This interface token differs from the one sent by isEnabled.
            data.writeInterfaceToken(decodeString("5926286963222a222123616525203c372c276063203477652f3d776d272b2130372525263d766d2d303b3d362527684d220f38393d2c3730302d2304071d1c3d2e35202c", 81));
            this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            value = reply.readString();
        } catch (Throwable t) {
            decodeString("7b75424347564d4a4a57597e7d777f555c5b4a041752416d7d141547504d4d", 43);
        } finally {
            reply.recycle();
            data.recycle();
        }

        return value;
    }

    /** Sends transaction 2 to the remote service and returns the integer boolean flag. */
    public final boolean isEnabled() {
        // There is no null check on mRemote here. The resulting exception is caught and the method
        // returns false.
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        boolean result = false;
        try {
            data.writeInterfaceToken(decodeString("59030d4c46070f07040644400005191209024546051152400a185248020e04151200000318534808151e181300024d68072a1d1c1809121515080621223839180b100509", 116));
            // Argument 1 is sent as the call's single int parameter.
            data.writeInt(1);
            // Code 2 equals FIRST_CALL_TRANSACTION + 1.
            this.mRemote.transact(2, data, reply, 0);
            reply.readException();
            decodeString("7b390e0f0b1a0106061b1532313b3319101706485506233918180129392c3a0f1e141e1b153e37131f12151d58521d01031011505f1e111c", 103);
            // Any nonzero reply int means true.
            result = (reply.readInt() != 0);
        } catch (Throwable t) {
            decodeString("7b34030206170c0b0b16183f3c363e141d1a0b45580b2e3415150c24342137021319131618333a1e121f1810555406110c0c", 106);
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    /**
     * Uses mask (key ^ 0x7b) and first-byte XOR 0x3a, so strings from other classes' decoders do
     * not decode correctly here.
     */
    public static String decodeString(String encoded, int key) {
        try {
            byte[] bytes = new byte[encoded.length() / 2];
            final char[] chars = encoded.toCharArray();

            for (int i = 0; i < bytes.length; ++i) {
                bytes[i] = (byte) (("0123456789abcdef".indexOf(chars[i * 2]) << 4) | "0123456789abcdef".indexOf(chars[i * 2 + 1]));
            }
            byte mask = (byte) (key ^ 0x7b);
            byte previous = (byte) (bytes[0] ^ 0x3a);
            bytes[0] = previous;
            for (int index = 1; index < bytes.length; ++index) {
                byte current = (byte) (bytes[index] ^ previous ^ mask);
                bytes[index] = current;
                previous = current;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
