package com.telriren;

/** Decryptor of hidden strings; hands each string back unchanged. */
public final class StringDecryptor {
    public static String decrypt(String s, int k) {
        return s;
    }
}
