/*
 * ReflectiveInvoker subclass. Its constructor passes the class name to the superclass, which may
 * throw ClassLoadException, then sets the inherited name field to a decoded constant. isValid
 * ignores its argument and returns the inherited config.enabled flag. getName returns the name set
 * in the constructor.
 */
package com.telriren;

public final class ShieldCheck extends ReflectiveInvoker {

    static {

        // The decoded value is not stored, so this block only runs the decoder once when the class
        // loads.
        decode("421816574e121312130415121e0e0e1215545b1b1e020912195e49021f090809485d4a145c5c4a14025c145c02025c4a025c5c3a1809", 67);
    }

    public ShieldCheck(java.lang.String className) throws ClassLoadException {
        super(className);
        this.name = decode("52233b726a223f292829", 99);
    }

    @Override
    public final boolean isValid(String s) {
        return config.enabled;
    }

    @Override
    public final String getName() {
        return name;
    }

    // 解码十六进制编码的混淆字符串
    public static java.lang.String decode(java.lang.String encoded, int key) {
        try {
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; ; i++) {
                if (i >= length) {
                    // Same scheme as the other decode helpers, with its own constant mixed into
                    // key and its own first-byte XOR.
                    byte mask = (byte) (key ^ 0x57);
                    bytes[0] = (byte) (bytes[0] ^ 0x21);
                    for (int j = 1; ; j++) {
                        if (j >= length) {
                            java.lang.String decoded = new java.lang.String(bytes, "UTF-8");
                            return decoded;
                        }
                        // Each byte depends on the decoded byte before it, so a wrong byte
                        // corrupts every byte that follows.
                        bytes[j] = (byte) (bytes[(j - 1)] ^ bytes[j] ^ mask);
                    }
                }
                int k = 2 * i;
                // Each pair of lowercase hex digits makes one byte; for example "ff" gives -1 as a
                // Java byte.
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[k]) << 4 | "0123456789abcdef".indexOf(chars[(k + 1)]));
            }
        } catch (Exception e) {
            // Any exception during decoding returns "" to the caller.
            java.lang.String fallback = "";
            return fallback;
        }
    }
}
