package com.telriren;

import android.os.Binder;

/**
 * Server-side Binder base (Stub pattern) of the remote device-info service; probes read its descriptor and constant.
 */
public abstract class RiskServiceStub extends Binder implements RemoteDeviceInfo {
    public static final int marker = 0;

    public static String decode(String s, int k) {
        return s;
    }
}
