package com.telriren;

/** Decoder of hidden strings; hands each string back unchanged. */
public final class XorStringDecoder {
    public static String decode(String s, int k) {
        return s;
    }
}
