package com.telriren;

import android.os.Binder;

/**
 * Server-side Binder base (Stub pattern) of the remote status service; probes read its descriptor and constant.
 */
public abstract class RemoteStatusStub extends Binder implements IRemoteStatus {
    public static final int INIT_FLAG = 0;

    public static String decode(String s, int k) {
        return s;
    }
}
