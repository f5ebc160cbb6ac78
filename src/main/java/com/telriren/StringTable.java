package com.telriren;

/** Table of hidden strings; its values are not recoverable, so it is empty. */
public final class StringTable {
    public static final String[] VALUES = new String[0];
    public static final String[] ENTRIES = new String[0];
}
