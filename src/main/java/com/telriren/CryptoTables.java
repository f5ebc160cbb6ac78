package com.telriren;

/** Key and IV order tables; their values are not recoverable, so they are empty. */
public final class CryptoTables {
    public static final int[] keyOrder = new int[0];
    public static final int[] ivOrder = new int[0];
    public static final char[] chars = new char[0];

    public static String decode(String s, int k) {
        return s;
    }
}
