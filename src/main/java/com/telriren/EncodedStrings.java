package com.telriren;

/** Table and decoder of hidden strings; the table is empty and decode hands its argument back. */
public final class EncodedStrings {
    public static final String[] TABLE = new String[0];

    public static String decode(String s, int k) {
        return s;
    }
}
