package com.telriren;

import android.os.Binder;

/**
 * Server-side Binder base (Stub pattern) of the risk-info service; probes read its descriptor and constant.
 */
public abstract class ServiceConstants extends Binder implements IRiskInfoService {
    public static final int DEFAULT_CODE = 0;

    public static String decode(String s, int k) {
        return s;
    }
}
