package com.telriren;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side Binder proxy that sends one string argument with transaction code 2.
 */
public final class RemoteStringCallerProxy implements RemoteInfoService {
    public final IBinder binder;

    /**
     * The interface token is decoded again on every call, from a fixed 44-byte input with key 59.
     * It gives "" on failure.
     */
    public static String decode() {
        try {
            char[] chars = "7337397876373b38272a3e71713a2824313d37362c3d3e3b24263d615c361a2824313d1716121734343d392c"
                    .toCharArray();
            byte[] bytes = new byte[44];
            for (int i = 0; i < 44; i++) {
                int pos = i * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            byte key = (byte) 59;
            byte prev = (byte) (bytes[0] ^ 0x10);
            bytes[0] = prev;
            for (int i = 1; i < 44; i++) {
                prev = (byte) (prev ^ bytes[i] ^ key);
                bytes[i] = prev;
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

    public RemoteStringCallerProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public final String lookup(String str) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(decode());
            data.writeString(str);
            this.binder.transact(2, data, reply, 0);
            // readException rethrows a remote failure before the reply is read. The finally block
            // recycles both parcels even when something throws.
            reply.readException();
            str = reply.readString();
            return str;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
