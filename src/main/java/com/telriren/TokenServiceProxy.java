/*
 * Acts as a client-side Binder proxy for a remote token service. Each call obtains a request and a
 * reply Parcel, writes an interface token decoded from a local string, and transacts a fixed code
 * on the held IBinder. It then rethrows any remote exception and reads the result. isEnabled uses
 * transaction code 1 and getToken uses code 3. Both Parcels are recycled in finally blocks, so
 * they go back to the pool even when the transaction or the read throws.
 */
package com.telriren;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class TokenServiceProxy implements RemoteTokenService {

    public final IBinder binder;

    public TokenServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    @Override
    public final boolean isEnabled() throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            String descriptor = decode("211d13525e0317174c520f035e6c3714110d1819191a0b04021a2c1c1c7b761c3c1c34391c1934360b000605161317", 0x0d);
            // The interface token must match the descriptor the remote side checks, or the call is
            // rejected.
            request.writeInterfaceToken(descriptor);
            // A flags value of 0 makes this a blocking two-way call, so the calling thread waits
            // for the reply.
            binder.transact(1, request, reply, 0);
            // The reply starts with an exception header, which has to be read before the result
            // value.
            reply.readException();
            int resultValue = reply.readInt();
            // Any nonzero int reads as true.
            return resultValue != 0;
        } finally {
            reply.recycle();
            request.recycle();
        }
    }

    @Override
    public final String getToken() throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // This string is decoded with key 0x1e while isEnabled uses 0x0d, so each literal is
            // tied to its own key.
            String descriptor = decode("210e00414d1004045f411c104d7f2407021e0b0a0a09181711093f0f0f68650f2f0f272a0f0a272518131516050004", 0x1e);
            request.writeInterfaceToken(descriptor);
            binder.transact(3, request, reply, 0);
            reply.readException();
            // readString can return null if the remote side wrote a null string.
            return reply.readString();
        } finally {
            reply.recycle();
            request.recycle();
        }
    }

    // Decodes a hex string whose bytes are chained with XOR
    public static String decode(String input, int key) {
        try {
            String hexChars = "0123456789abcdef";
            int halfLength = input.length() / 2;
            char[] inputChars = input.toCharArray();
            byte[] bytes = new byte[halfLength];
            for (int i = 0; i < halfLength; i++) {
                int charIndex1 = i * 2;
                int index1 = hexChars.indexOf(inputChars[charIndex1]) << 4;
                bytes[i] = (byte) (hexChars.indexOf(inputChars[charIndex1 + 1]) | index1);
            }
            // For example, key 0x0d gives 0x0d ^ 0x1c = 0x11 as the key byte; byte 0 uses only its
            // own fixed constant, and each later byte depends on the decoded byte before it.
            byte keyByte = (byte) (key ^ 0x1c);
            byte prevByte = (byte) (bytes[0] ^ 0x42);
            bytes[0] = prevByte;
            for (int j = 1; j < halfLength; j++) {
                prevByte = (byte) (prevByte ^ bytes[j] ^ keyByte);
                bytes[j] = prevByte;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            // The method never throws: an empty input or a decoding error returns an empty string,
            // which would then be written as the interface token.
            return "";
        }
    }
}
