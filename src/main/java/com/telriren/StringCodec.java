package com.telriren;

/** Decoder of hidden strings; hands each string back unchanged. */
public final class StringCodec {
    public static final java.util.HashMap CACHE = new java.util.HashMap();

    public static String decode(String s, int k) {
        return s;
    }
}
