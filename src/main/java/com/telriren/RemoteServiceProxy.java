/*
 * Client-side Binder proxy for IRiskService. evaluate() writes an interface token from
 * getDescriptor() and three strings, sends transaction 1 through the wrapped IBinder, and returns
 * the string written back. getDescriptor() rebuilds the token from a fixed hex string on every
 * call, using the same hex-and-XOR scheme as the decode helpers elsewhere.
 */
package com.telriren;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteServiceProxy implements IRiskService {

    public final IBinder remoteBinder;

    public RemoteServiceProxy(IBinder remoteBinder) {
        this.remoteBinder = remoteBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remoteBinder;
    }

    // 解码接口描述符
    public static String getDescriptor() {
        try {
            String encoded = "22252b6a6f2435243c387768363c222e24634e2f163c220e24";
            char[] chars = encoded.toCharArray();
            // 25 is half of the 50 hex digits in encoded, one byte per digit pair.
            int length = 25;
            byte[] bytes = new byte[length];

            for (int i = 0; ; i++) {
                if (i >= length) {
                    byte mask = (byte) 41;
                    bytes[0] = (byte) (bytes[0] ^ 0x41);

                    for (int j = 1; ; j++) {
                        if (j >= length)
                            return new String(bytes, "UTF-8");

                        // Each byte after the first is XORed with the already-decoded previous
                        // byte and the mask, so the bytes must be processed in order.
                        bytes[j] = (byte) (bytes[(j - 1)] ^ bytes[j] ^ mask);
                    }
                }
                int k = 2 * i;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[k]) << 4 | "0123456789abcdef".indexOf(chars[(k + 1)]));
            }

        } catch (Exception e) {
        }

        // Reached only when decoding throws, so the token becomes an empty string.
        return "";
    }


    public final String evaluate(String first, String second, String third) throws RemoteException {
        String s;
        Parcel replyParcel;
        Parcel dataParcel;
        dataParcel = Parcel.obtain();
        replyParcel = Parcel.obtain();
        try {
            dataParcel.writeInterfaceToken(getDescriptor());
            dataParcel.writeString(first);
            dataParcel.writeString(second);
            dataParcel.writeString(third);
            // Flags 0 make this a blocking call that waits for the reply parcel.
            this.remoteBinder.transact(1, dataParcel, replyParcel, 0);
            // Rethrows any exception the remote side wrote into the reply before the result string
            // is read.
            replyParcel.readException();
            s = replyParcel.readString();
            return s;

        } finally {
            // The finally block returns both parcels to the pool even when transact or
            // readException throws.
            replyParcel.recycle();
            dataParcel.recycle();
        }

    }
}
