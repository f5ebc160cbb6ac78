package com.telriren;

/** Decoder of hidden key strings; hands each string back unchanged. */
public final class StringKeys {
    public static String decode(String s, int k) {
        return s;
    }
}
