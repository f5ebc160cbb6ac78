package com.telriren;

/** Process-wide flag read before a binder failure is reported. */
public final class RuntimeFlags {
    public static int flag = 0;
}
