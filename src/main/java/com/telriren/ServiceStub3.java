package com.telriren;

import android.os.Binder;

/**
 * Server-side Binder base (Stub pattern) of the signature query service; probes read its descriptor and constant.
 */
public abstract class ServiceStub3 extends Binder implements RemoteInterfaceProxy {
    public static final int code = 0;

    public static String decode(String s, int k) {
        return s;
    }
}
