/*
 * Implements the device-id service interface by forwarding each call over a Binder to a remote
 * object. Each call fills a request Parcel with a decoded interface token, sends it with a fixed
 * transaction code, rethrows any exception the remote side wrote back, and reads one reply value.
 * The static decoder turns the stored hex strings back into text before they are written.
 */
package com.telriren;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder proxy for a remote service interface.
 */
public final class DeviceIdServiceProxy implements IDeviceIdService {

    /**
     * Remote endpoint every transaction goes to; asBinder hands it back unchanged.
     */
    public final IBinder remote;

    public DeviceIdServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Reads each pair of hex digits as one byte, then runs a chained XOR where each output byte is
     * the previous output XOR the input XOR (key ^ 0x58). Returns an empty string on any failure.
     */
    public static String decode(String encoded, int key) {
        try {
            int length = encoded.length() / 2;
            char[] charArray = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int offset = index * 2;
                bytes[index] = (byte) ((("0123456789abcdef".indexOf(charArray[offset]) << 4) | "0123456789abcdef".indexOf(charArray[offset + 1])) & 0xff);
            }
            byte xorKey = (byte) (key ^ 0x58);
            byte cr = (byte) (7 ^ bytes[0]);
            bytes[0] = cr;
            for (int index = 1; index < length; index++) { cr = (byte) ((cr ^ bytes[index]) ^ xorKey); bytes[index] = cr; }
            return new String(bytes, "UTF-8");
        } catch (Exception ignored) { return ""; }
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final String getDeviceId() throws RemoteException {
        // The request Parcel must carry the interface token before transact; readException must
        // run before reading the reply so a remote failure surfaces as an exception. Both Parcels
        // are recycled in finally on every path.
        Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        try {
            dataIn.writeInterfaceToken(decode("646769283f64772c216a7874616d67667c7d7c6f74616d200c664a7874616d6766464c717a7c7f6c696d", 51));
            this.remote.transact(1, dataIn, dataOut, 0);
            dataOut.readException();
            return dataOut.readString();
        } finally {
            dataOut.recycle();
            dataIn.recycle();
        }
    }

    @Override
    public final boolean isSupported() throws RemoteException {
        Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        try {
            dataIn.writeInterfaceToken(decode("643c3273643f2c777a31232f3a363c3d272627342f3a367b573d11232f3a363c3d1d172a212724373236", 104));
            this.remote.transact(3, dataIn, dataOut, 0);
            dataOut.readException();
            // The reply is an int, so any nonzero value reads as true.
            return dataOut.readInt() != 0;
        } finally {
            dataOut.recycle();
            dataIn.recycle();
        }
    }
}
