/*
 * A Supplier that copies its string array into a list and returns what FileHelper.readMatches
 * gives for that list and two decoded constants.
 */
package com.telriren;

import java.util.ArrayList;
import java.util.Collections;

public final class StringArrayHolder implements Supplier {

    /**
     * The array is kept by reference, not copied; a null array makes get throw
     * NullPointerException in Collections.addAll.
     */
    public final String[] mArray;

    public StringArrayHolder(String[] array) {
        mArray = array;
    }

    @Override public final Object get() {
        ArrayList list = new ArrayList<>();
        Collections.addAll(list, mArray);
        return FileHelper.readMatches(decode("53401d021353530c1a03181716", 111), list, decode("46", 66));
    }

    // String decryption helper: XOR cipher chain + hex decode
    public static String decode(String hex, int seed) {
        try {
            int hexLen = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] buf = new byte[hexLen];
            for (int i = 0; i < hexLen; i++) {
                buf[i] = (byte) (("0123456789abcdef".indexOf(chars[i << 1]) << 4)
                        + "0123456789abcdef".indexOf(chars[(i << 1) + 1]));
            }
            // Here the chain key is seed ^ 0x70 and the first byte is XORed with 0x7c; malformed
            // input returns "".
            byte seedByte = (byte) (seed ^ 0x70);
            buf[0] = (byte) (buf[0] ^ 0x7c);
            for (int i = 1; i < hexLen; i++) {
                buf[i] = (byte) (buf[i] ^ buf[i - 1] ^ seedByte);
            }
            return new String(buf, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
