/*
 * Client-side Binder proxy that sends one synchronous call with transaction code 1 to a remote
 * service and reads back a single string. The interface token written first comes from
 * getInterfaceDescriptor and must match the descriptor the remote side checks.
 */
package com.telriren;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 设备标识服务代理
 */
public final class IdentifierServiceProxy implements IRiskInfoService {
    public final IBinder remote;

	/**
	 * Decodes a fixed 52-byte hex table. The first byte is XORed with 0x3b, and each later byte
	 * with the previous decoded byte and 126. Any exception gives an empty string.
	 */
	public static String getInterfaceDescriptor(){try{char[] chars = "58727c3d236c7260786577373171746863787334347f6d61747872736968697a6174783519735f6d61747852534948697a617478".toCharArray();byte[] bytes = new byte[52];
	String hex = "0123456789abcdef";
	String string;
	
	for (int i = 0; i < 52; i++){
		int j = hex.indexOf(chars[2*i]);
		int k = hex.indexOf(chars[2*i+1]);
		
		bytes[i] = (byte) (j << 4 | k);
	}
	
	byte key = (byte) 126;
	
	bytes[0] = (byte) (bytes[0] ^ 0x3b);
	for (int i = 1; i < 52; i++) {
		bytes[i] = (byte) (bytes[i] ^ bytes[i-1] ^ key);
	}
	
	string = new String(bytes, "UTF-8");
	
	return string;
	}catch(Exception e){
		return "";
	}
	}
    public IdentifierServiceProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final String getInfo() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken(getInterfaceDescriptor());
            this.remote.transact(1, obtain, obtain2, 0);
            // Rethrows any exception that the remote side wrote into the reply, before the string
            // is read.
            obtain2.readException();
            return obtain2.readString();
        } finally {
            // Parcels come from a pool, so both are recycled here even when transact or
            // readException throws.
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
