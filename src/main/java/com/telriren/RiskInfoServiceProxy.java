/*
 * A client-side binder proxy. callRemote writes the interface token from getDescriptor and then
 * three strings, sends transaction 1, and reads back one string. getDescriptor builds that token
 * from a hex constant with the same chained-XOR scheme used elsewhere in the package.
 */
package com.telriren;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RiskInfoServiceProxy implements RemoteInterfaceProxy {

    /**
     * Set once in the constructor and returned by asBinder.
     */
    public final IBinder binder;

    public RiskInfoServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public static String getDescriptor() {
        String hex = "60282667653b383d227979233429296e433e03340929";
        // If decoding fails, the descriptor is "", and the token written is then empty.
        try {
            int len = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                bytes[i] = (byte) (("0123456789abcdef".indexOf(chars[i << 1]) << 4)
                        + "0123456789abcdef".indexOf(chars[(i << 1) + 1]));
            }
            byte key = (byte) 0x24;
            bytes[0] = (byte) (bytes[0] ^ 0x03);
            for (int i = 1; i < len; i++) {
                bytes[i] = (byte) (bytes[i] ^ bytes[i - 1] ^ key);
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends transaction 1 with three string arguments to the remote binder
     * and returns the string from the reply.
     */
    public final String callRemote(String version, String extras, String token) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token and the order version, extras, token must match what the remote side
            // reads.
            data.writeInterfaceToken(getDescriptor());
            data.writeString(version);
            data.writeString(extras);
            data.writeString(token);
            binder.transact(1, data, reply, 0);
            // readException rethrows an exception reported by the remote side before the result
            // string is read.
            reply.readException();
            return reply.readString();
        } finally {
            // The finally block recycles both parcels even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
