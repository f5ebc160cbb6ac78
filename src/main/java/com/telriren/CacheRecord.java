package com.telriren;

import android.text.TextUtils;

/**
 * Only apiKey, signature and endpoint are checked by missingField(). The other fields are not
 * validated here.
 */
public class CacheRecord implements ProbeMarker {

    @MetaTag("SN:5:205a")
    public String appId;

    @MetaTag("SN:62:356f707a7f5359")
    public String signature;

    @MetaTag("SN:8:2543515d48447579585a7a724e5f55")
    public int maxRetries;

    @MetaTag("SN:76:231c170b")
    public String sessionToken;

    @MetaTag("SN:82:2713232b0f19021e19")
    public String apiKey;

    @MetaTag("SN:88:25")
    public String missingField;

    @MetaTag("SN:32:22")
    public NetworkConfig secret;

    @MetaTag("SN:85:20101e1e080b1d05192532")
    public String endpoint;

    /**
     * Reads hex pairs into bytes, then runs an XOR chain: byte 0 is XORed with 0x41, and each
     * later byte with the previous result and (key ^ 0x4a). For example, key 27 gives 0x51. Empty
     * input fails at bytes[0], so it returns "".
     */
    @RetainAtRuntime
    private static String decode(String data, int key) {
        try {
            int len = data.length() / 2;
            char[] chars = data.toCharArray();
            byte[] bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                int high = "0123456789abcdef".indexOf(chars[i * 2]) << 4;
                int low = "0123456789abcdef".indexOf(chars[i * 2 + 1]);
                bytes[i] = (byte) (high | low);
            }
            byte xorKey = (byte) (key ^ 0x4a);
            byte prev = (byte) (bytes[0] ^ 0x41);
            bytes[0] = prev;
            for (int i = 1; i < len; i++) {
                prev = (byte) (prev ^ bytes[i] ^ xorKey);
                bytes[i] = prev;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception ignored) {}
        return "";
    }

    /**
     * Returns a message for the first required field that is empty, or null if all are set.
     */
    public final String missingField() {
        // Checks run in this fixed order, so only the first empty field is reported.
        if (TextUtils.isEmpty(apiKey)) {
            return decode("275a6a6246504b57501f184b021f4a4851", 27);
        }
        if (TextUtils.isEmpty(signature)) {
            return decode("35051a101539335a57044d5005071e", 84);
        }
        if (TextUtils.isEmpty(endpoint)) {
            return decode("20202e2e383b2d352915026b66357c6134362f", 101);
        }

        return null;
    }
}
