package com.telriren;

/**
 * Holds a decoded name list and a shared {@link TrustedHostnameVerifier}.
 */
public class HttpClientBase {
    public static final String[] NAMES;
    public static final TrustedHostnameVerifier VERIFIER;

    static {
        decodeString("1c12152f4d1515", 113);
        decodeString("20011d191e", 102);
        NAMES = new String[]{
                decodeString("1c7a7d47257d7d", 25),
        };
        VERIFIER = new TrustedHostnameVerifier();
    }

    /**
     * Same scheme as the other decoders, but with mask (key ^ 0x7b) and first-byte XOR 0x48.
     * Strings encoded for another class's decoder do not decode correctly here.
     */
    public static String decodeString(String encoded, int key) {
        try {
            byte[] bytes = new byte[encoded.length() / 2];
            final char[] chars = encoded.toCharArray();

            for (int i = 0; i < bytes.length; ++i) {
                bytes[i] = (byte) (("0123456789abcdef".indexOf(chars[i * 2]) << 4) | "0123456789abcdef".indexOf(chars[i * 2 + 1]));
            }
            byte mask = (byte) (key ^ 0x7b);
            byte previous = (byte) (bytes[0] ^ 0x48);
            bytes[0] = previous;
            for (int index = 1; index < bytes.length; ++index) {
                byte current = (byte) (bytes[index] ^ previous ^ mask);
                bytes[index] = current;
                previous = current;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
