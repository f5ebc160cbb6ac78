package com.telriren;

/**
 * Task settings read before a background task is handed to an executor.
 */
public final class TaskSettings {
    public static int timeoutMs = 0;
}
