package com.telriren;

/**
 * Task settings read before work is handed to an executor.
 */
public final class TaskConfig {
    public static int mode = 0;
    public static int flag = 0;
}
