package com.telriren;

/**
 * Status read before the token fetch task is submitted.
 */
public final class FetchStatus {
    public static int code = 0;
}
