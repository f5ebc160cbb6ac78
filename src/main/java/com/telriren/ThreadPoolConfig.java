package com.telriren;

/** Mode read before a native report is queued on the shared pool. */
public final class ThreadPoolConfig {
    public static int mode = 0;
}
