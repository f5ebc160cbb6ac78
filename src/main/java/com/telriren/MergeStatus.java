package com.telriren;

/**
 * Status read before the token values from the different stores are merged.
 */
public final class MergeStatus {
    public static int code = 0;
}
