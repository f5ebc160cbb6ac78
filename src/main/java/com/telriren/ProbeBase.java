package com.telriren;

import android.content.Context;

import java.util.ArrayList;

public abstract class ProbeBase implements DeviceIdentifier {
    static {
        // The result is discarded, so this only runs decode once when the class loads.
        decode("71435a58574e", 12);
    }

    public final Context context;
    public final EventCollector eventCollector;
    public final ArrayList collected = new ArrayList();

    public ProbeBase(Context context, EventCollector eventCollector) {
        this.context = context;
        this.eventCollector = eventCollector;
    }

    @Override
    public String getNativeName() {
        return null;
    }

    /**
     * Reads lowercase hex, two characters per byte; a trailing odd character is ignored and other
     * characters give wrong bytes. Each byte is XORed with the previous decoded byte and (81 ^
     * key). Empty input throws internally and returns "".
     */
    public static String decode(String encryptStr, int key) {
        try {
            int len = encryptStr.length() / 2;
            char[] charArray = encryptStr.toCharArray();
            byte[] data = new byte[len];
            for (int i = 0; i < len; ++i) {
                int c0 = "0123456789abcdef".indexOf(charArray[2 * i]) << 4;
                int c1 = "0123456789abcdef".indexOf(charArray[2 * i + 1]);
                data[i] = (byte) (c0 | c1);
            }
            byte kConst = (byte) (81 ^ key);
            data[0] ^= (byte) 38;
            for (int j = 1; j < len; ++j) {
                data[j] ^= data[j - 1] ^ kConst;
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
