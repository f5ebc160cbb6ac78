/*
 * Holds an immutable code, value and flag, and provides a static routine that turns a lowercase
 * hex string into UTF-8 text by undoing a chained per-byte XOR whose key depends on an integer
 * argument.
 */
package com.telriren;

public final class ConfigEntry {

    public final int code;
    public final String value;
    public final boolean flagged;

    public ConfigEntry(int code, String value, boolean flagged) {
        this.code = code;
        this.value = value;
        this.flagged = flagged;
    }

    //十六进制解码后逐字节链式异或还原
    public static String decodeText(String text, int flag) {
        try {
            // The running key mixes the caller's flag with a fixed constant, so the same hex text
            // decodes differently for each flag.
            byte key = (byte) (flag ^ 50);
            // Each output byte takes two hex digits, so a trailing odd digit is ignored; empty
            // input gives a zero-length array and the bytes[0] access below throws, which yields
            // "".
            int len = text.length() / 2;
            char[] hexChars = text.toCharArray();
            byte[] bytes = new byte[len];
            int i = 0;
            while (i < len) {
                int i2 = i * 2;
                // A character outside lowercase hex makes indexOf return -1, which corrupts the
                // byte silently instead of throwing.
                int indexOf = (("0123456789abcdef".indexOf(hexChars[i2]) << 4) | "0123456789abcdef".indexOf(hexChars[i2 + 1]));
                bytes[i] = (byte) indexOf;
                i++;
            }
            bytes[0] = (byte) (bytes[0] ^ 0x5d);
            // By this point bytes[i - 1] already holds its decoded value, so each byte is unmasked
            // with the key XOR the previous plain byte; the order must stay front to back.
            for (i = 1; i < len; i++) {
                bytes[i] = (byte) (bytes[i] ^ (key ^ bytes[i - 1]));
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

}
