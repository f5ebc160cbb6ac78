/*
 * Builds one string from a byte array by formatting each byte in turn with a single pattern and
 * joining the results. The pattern is decoded at run time from a hex constant. An empty array
 * gives an empty string.
 */
package com.telriren;

import java.util.Locale;

public class ByteFormatter {

    public static String format(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < data.length; ++i) {
            // decode the format pattern applied to each byte
            String pattern = "";
            try {
                char[] hex = "5c40571f".toCharArray();
                byte[] buf = new byte[4];
                String hexTable = "0123456789abcdef";
                for (int j = 0; j < 4; j++) {
                    int idx = j * 2;
                    // Each pair of hex digits becomes one byte: the first digit is the high four
                    // bits, the second the low four bits.
                    buf[j] = (byte) ((hexTable.indexOf(hex[idx]) << 4) | hexTable.indexOf(hex[idx + 1]));
                }
                byte mask = (byte) 85;
                buf[0] = (byte) (buf[0] ^ 0x79);
                for (int j = 1; j < 4; j++) {
                    // Byte j uses the already-decoded byte j-1, so the bytes must be decoded from
                    // left to right.
                    buf[j] = (byte) (buf[j - 1] ^ buf[j] ^ mask);
                }
                pattern = new String(buf, "UTF-8");
            } catch (Exception e) {
            }
            // Locale.US fixes the formatting rules whatever the device locale is; the byte is
            // passed boxed as a Byte.
            builder.append(String.format(Locale.US, pattern, data[i]));
        }

        return builder.toString();
    }
}
