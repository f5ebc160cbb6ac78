package com.telriren;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side Binder proxy. isReady uses code 1 and getVersion uses code 3.
 */
public final class RemoteStatusProxy implements IRiskStatusService {
    public final IBinder binder;

    // Decodes a hex string whose bytes are chained together with an XOR key.
    public static String decode(String str, int i) {
        try {
            int length = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int pos = index * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[index] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            // Same chaining as RemoteServiceConnector.decode, but the key is i ^ 0x77 and the
            // first-byte seed is 0x4d. Input encoded for one decoder does not decode with the
            // other.
            byte key = (byte) (i ^ 0x77);
            byte prev = (byte) (bytes[0] ^ 0x4d);
            bytes[0] = prev;
            for (int index = 1; index < length; index++) {
                prev = (byte) (prev ^ bytes[index] ^ key);
                bytes[index] = prev;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    public RemoteStatusProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public final boolean checkRisk() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token is written before any arguments so the receiving side can check
            // it first.
            data.writeInterfaceToken(decode("2e6e60212e7579222067692e015c704a4f4f4578737576656064", 21));
            this.binder.transact(1, data, reply, 0);
            reply.readException();
            int readInt = reply.readInt();
            // Any nonzero int is read as true.
            return readInt != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getStatus() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(decode("2e0e00414e1519424007094e613c102a2f2f2518131516050004", 117));
            this.binder.transact(3, data, reply, 0);
            // Any exception sent back by the remote side is rethrown here, before the string is
            // read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
