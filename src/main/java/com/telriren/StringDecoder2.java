/*
 * Decodes hex strings with the same chained-XOR scheme as LibraryLoader.decode, but with key i^32
 * and first-byte constant 93.
 */
package com.telriren;

public abstract class StringDecoder2 {

    static {
        StringDecoder2.decode(4, "09343f312f3333");
    }

    public static String decode(int i, String str) {
        try {
            int length = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] bytes = new byte[length];
            for (int i2 = 0; i2 < length; i2++) {
                bytes[i2] = (byte) (("0123456789abcdef".indexOf(chars[i2 * 2]) << 4) | "0123456789abcdef".indexOf(chars[(i2 * 2) + 1]));
            }
            // Example: "1c03" with i 33 gives key 1, 0x1c^93 = 0x41 ('A'), then 0x03^1^0x41 = 0x43
            // ('C'), so "AC".
            byte b = (byte) (i ^ 32);
            bytes[0] = (byte) (bytes[0] ^ 93);
            for (int i3 = 1; i3 < length; i3++) {
                bytes[i3] = (byte) (bytes[i3] ^ b ^ bytes[i3 - 1]);
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
