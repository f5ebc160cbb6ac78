/*
 * Client side of a binder interface. Each call writes the interface token, sends a numbered
 * transaction to the remote binder, rethrows any exception the service reported and then reads the
 * reply.
 */
package com.telriren;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 服务连接成功以后使用的 binder 代理。
 */
public final class RiskServiceProxy implements RemoteDeviceInfo{

	public final IBinder remote;

	public RiskServiceProxy(IBinder remote) {
		this.remote = remote;
	}
	@Override
	public final String getDeviceId() throws RemoteException {
		final Parcel reply = Parcel.obtain();
		final Parcel data = Parcel.obtain();
		try {
			// The seed 117 ^ 81 evaluates to 36. Transaction code 3 must match the code the
			// service side handles for this call.
			data.writeInterfaceToken(decode("521c12535f1f1a060d161d5a5d010714050b0d4c773d07303615100c151c07", 117 ^ 81));
			remote.transact(3, data, reply, 0);
			reply.readException();
			return reply.readString();
		}
		finally {
			// Both parcels come from the pool and are returned in finally, whether transact
			// succeeds or throws.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	@Override
	public final boolean isAvailable() throws RemoteException {
		final Parcel reply = Parcel.obtain();
		final Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken(decode("525f51101c5c59454e555e191e42445746484e0f347e44737556534f565f44", 48 ^ 87));
			remote.transact(1, data, reply, 0);
			reply.readException();
			// Any non-zero int in the reply counts as available.
			return 0 != reply.readInt();
		}
		finally {
			reply.recycle();
			data.recycle();
		}
	}
	/**
	 * Takes the encoded string first and the seed second, unlike the other decode helpers. Its
	 * constants are 52 and 49, and an empty input falls into the catch and returns an empty
	 * string.
	 */
	public static String decode(String encoded, int seed) {
		try {
			int len = encoded.length() / 2;
			char[] chars = encoded.toCharArray();
			byte[] result = new byte[len];
			final String hex = "0123456789abcdef";
			for (int k = 0; k < len; k++) {
				result[k] = (byte) (hex.indexOf(chars[2 * k]) << 4 | hex.indexOf(chars[2 * k + 1]));
			}
			final byte subKey = (byte) (seed ^ 52);
			byte cur = (byte) (result[0] ^ 49);
			result[0] = cur;
			for (int k = 1; k < result.length; k++) {
				cur = (byte) (cur ^ result[k] ^ subKey); // 作为当前被处理对象为下一个对象服务
				result[k] = cur;
			}
			return new String(result, "UTF-8");
		}
		catch(Exception e){
			return "";
		}
	}
}
