package com.telriren;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Thin proxy that calls a remote binder interface (transaction 1) and returns
 * a String result.
 */
public final class RemoteServiceProxy3 implements IRemoteStatus {
    public final IBinder mRemote;

    public RemoteServiceProxy3(IBinder remote) {
        this.mRemote = remote;
    }

    /**
     * Returns the interface descriptor string.
     */
    public static String getDescriptor() {
        try {
            final char[] chars = "47444a0b13524345521509575d4342495b57424e03074045400a29775d4362695b57424e6465494352554747445f697e5f4c57424e"
                    .toCharArray();
            byte[] bytes = new byte[53];
            for (int i = 0; i < 53; ++i) {
                bytes[i] = (byte) (("0123456789abcdef".indexOf(chars[i * 2]) << 4) | "0123456789abcdef".indexOf(chars[i * 2 + 1]));
            }
            // Mask 72 and first-byte XOR 0x24 belong to this literal alone.
            byte mask = (byte) 72;
            byte previous = (byte) (bytes[0] ^ 0x24);
            bytes[0] = previous;
            for (int index = 1; index < 53; ++index) {
                byte current = (byte) (bytes[index] ^ previous ^ mask);
                bytes[index] = current;
                previous = current;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final IBinder asBinder() {
        return mRemote;
    }

    @Override
    public final String getName() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();

        String result;
        // RemoteException from transact and any exception relayed by readException propagate to
        // the caller. The parcels are still recycled.
        try {
            data.writeInterfaceToken(getDescriptor());
            this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            // readString may return null.
            result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }
}
