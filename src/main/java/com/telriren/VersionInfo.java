/*
 * Immutable version record. describe() joins name, timestamp, major, minor and an optional suffix
 * with decoded separators. A null suffix adds nothing, while a null name prints as "null".
 */
package com.telriren;

public final class VersionInfo {

    public final String name;
    public final long timestamp;
    public final int minor;
    public final int major;
    public final String suffix;

    /**
     * Arguments come as timestamp, major, minor, while the fields list minor before major. Callers
     * must pass major third.
     */
    public VersionInfo(final String name,
                       final long timestamp,
                       final int maj,
                       final int minor,
                       final String suffix) {
        this.name = name;
        this.timestamp = timestamp;
        this.major = maj;
        this.minor = minor;
        this.suffix = suffix;
    }

    public final String describe() {
        // Numbers are appended in decimal. For example timestamp 100, major 2 and minor 5 appear
        // as 100, 2 and 5 between the separators.
        return name +
                decode("3255", 3) + timestamp + decode("3257", 1) + major + decode("3217", 65) + minor + decode("3202", 84) +
                (suffix == null ? "" : suffix);
    }

    // 解码十六进制编码的混淆字符串
    public static String decode(java.lang.String encoded, int key) {
        try {
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; ; i++) {
                if (i >= length) {
                    // The mask is key XOR 0x56, and only the first byte gets the fixed XOR 0x16.
                    byte mask = (byte) (key ^ 0x56);
                    bytes[0] = (byte) (bytes[0] ^ 0x16);
                    for (int j = 1; ; j++) {
                        if (j >= length) {
                            return new java.lang.String(bytes, "UTF-8");
                        }
                        bytes[j] = (byte) (bytes[(j - 1)] ^ bytes[j] ^ mask);
                    }
                }
                int k = 2 * i;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[k]) << 4 | "0123456789abcdef".indexOf(chars[(k + 1)]));
            }
        } catch (Exception e) {
            // A decoding failure returns "", so that separator disappears from describe()'s
            // output.
            return "";
        }
    }

}
