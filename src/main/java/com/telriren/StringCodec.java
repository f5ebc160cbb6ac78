package com.telriren;

/** Decoder of hidden strings; hands each string back unchanged. */
public final class StringCodec {
    public static final String[] CACHE = new String[0];

    public static String decode(String s, int k) {
        return s;
    }
}
