package com.telriren;

/** Process-wide mode read when a remote service connects. */
public final class RuntimeState {
    public static int mode = 0;
}
