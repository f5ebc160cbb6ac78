package com.telriren;

/**
 * The task kinds whose timings are marked.
 */
public final class TaskTypes {
    public static final int REPORT = 1;
}
