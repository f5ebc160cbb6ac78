package com.telriren;

/**
 * A process-wide flag that reports carry as 1 or 0.
 */
public final class RuntimeFlag {
    public static volatile boolean set = false;

    public static boolean isSet() {
        return set;
    }
}
