/*
 * Produces an uppercase hex digest of a string. hash encodes the text with a decoded charset name,
 * feeds it to a MessageDigest whose algorithm name is also decoded, and formats the digest through
 * toHex.
 */
package com.telriren;

import java.security.MessageDigest;

public class HashUtils {
    public HashUtils() {
    }
    
    /**
     * Hex pairs become bytes. The first byte is XORed with 93, and each later byte with (0x32 ^
     * offset) and the previous decoded byte. An empty payload fails inside and returns an empty
     * string.
     */
    public static String decodeStr(String payload, int offset) {
        try {
            int size = payload.length()/2;
            char[] ca = payload.toCharArray();
            byte[] ba = new byte[size];
            int n = 0;
            while(n<size) {
                ba[n] = (byte)((("0123456789abcdef".indexOf(ca[2*n])<<4) | ("0123456789abcdef".indexOf(ca[2*n+1])) & 0xFF)); ++n; 
            }
            byte k = (byte)(0x32 ^ offset);
            ba[0] = (byte)(93 ^ ba[0]);
            for(int i = 1; i < ba.length; ++i) {
                ba[i] = (byte)(k ^ ba[i] ^ ba[i-1]);
            }
            return new String(ba, "UTF-8");
        }
        catch(Exception e) {
            return "";
        }
    }

    public static String hash(String s) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(decodeStr("0e7c6e0b786064", 85));
            byte[] bytes = s.getBytes(decodeStr("084d5e2759", 126));
            messageDigest.update(bytes);
            return toHex(messageDigest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    
    public static String toHex(final byte[] array) {
        if (array != null) {
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                final String hexString = Integer.toHexString(array[i] & 0xFF);
                // A byte below 16 prints as one digit, so a 0 is prepended; 0x0A becomes "0a" and
                // finally "0A".
                if (hexString.length() == 1) {
                    sb.append("0" + hexString);
                }
                else {
                    sb.append(hexString);
                }
            }
            return sb.toString().toUpperCase();
        }
        // A null array gives an empty string, the same result as an empty array.
        return "";
    }
}
