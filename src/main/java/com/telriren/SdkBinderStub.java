/*
 * Serves a device-id interface over Binder. onTransact checks the interface token on call codes
 * and sends codes 1 to 5 to getDeviceId, getAaid, isSupported, getVaid and getOaid. It writes each
 * result after an empty exception header. Subclasses supply getAaid, getOaid and getVaid. The
 * constructor registers this object under DESCRIPTOR so that in-process callers get it back
 * directly.
 */
package com.telriren;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IDeviceIdService 的 Binder Stub
 */
public abstract class SdkBinderStub extends Binder implements IDeviceIdService {

    private static final String DESCRIPTOR = decode("43484607104b58030e45575b4e424849535253405b4e420f234965575b4e42484969635e555350434642", 0x7a);

    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    /**
     * 十六进制串的链式异或解码，出错时返回空串
     */
    public static String decode(String hex, int key) {
        try {
            int len = hex.length() / 2;
            byte[] buf = new byte[len];
            char[] chars = hex.toCharArray();
            for (int i = 0; i < len; i++) {
                int hi = "0123456789abcdef".indexOf(chars[i * 2]);
                int lo = "0123456789abcdef".indexOf(chars[i * 2 + 1]);
                buf[i] = (byte) ((hi << 4) | lo);
            }
            // With key 0x7a, as DESCRIPTOR uses, the mask is 0x44.
            byte mask = (byte) (key ^ 0x3e);
            // 第1字节用静态种子
            byte prev = (byte) 0x20;
            prev = (byte) (buf[0] ^ prev);
            buf[0] = prev;
            // 后续链式
            for (int i = 1; i < len; i++) {
                prev = (byte) (buf[i] ^ prev ^ mask);
                buf[i] = prev;
            }
            return new String(buf, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public abstract String getAaid();

    public abstract String getOaid();

    public abstract String getVaid();

    public SdkBinderStub() {
        // Registration lets queryLocalInterface return this object to in-process callers asking
        // for DESCRIPTOR, skipping parceling.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The token is decoded again on every transaction.
        String descriptor = decode("430f0140570c1f444902101c09050f0e141514071c090548640e22101c09050f0e2e2419121417040105", 0x3d);
        // Only call codes are checked, so INTERFACE_TRANSACTION and other system codes pass
        // without a token; a mismatched token makes enforceInterface throw.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(descriptor);
        }
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(descriptor);
                return true;
            case 1: {
                String result = getDeviceId();
                // The empty exception header comes first because a standard Binder proxy reads it
                // before reading the result.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 2: {
                String result = getAaid();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 3: {
                boolean result = isSupported();
                reply.writeNoException();
                // The boolean travels as an int, 1 for true and 0 for false.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 4: {
                data.readString(); // 读取的参数未使用
                String result = getVaid();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 5: {
                data.readString(); // 读取的参数未使用
                String result = getOaid();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            default:
                // Other codes fall to Binder's default handling, which answers system transactions
                // and returns false for unknown ones.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
