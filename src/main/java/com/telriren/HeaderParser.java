package com.telriren;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public abstract class HeaderParser {
    /**
     * Checks every value of one header. Only values containing the marker are split. In each, the
     * first part starting with the prefix that has a non-empty remainder is stored on
     * ConfigHolder.INSTANCE. break exits only the inner loop, so a later matching value overwrites
     * an earlier one. All exceptions, including a non-String value, are swallowed.
     */
    public static void parseHeaders(Map headers) {
        try {
            if (headers != null) {
                List values = (List) headers.get(decode("1771561e296b4743454b", 0x61));
                if (values != null && !values.isEmpty()) {
                    int size = values.size();
                    for (int i = 0; i < size; i++) {
                        String value = (String) values.get(i);
                        if (value.contains(decode("1c47564a3e", 0x61))) {
                            String[] parts = value.split(decode("7f", 0x25));
                            for (String part : parts) {
                                if (part.startsWith(decode("1c7e6f73", 0x58))) {
                                    // Drops the first five characters. An empty remainder is
                                    // skipped and the scan moves to the next part.
                                    String headerValue = part.substring(5);
                                    if (!TextUtils.isEmpty(headerValue)) {
                                        ConfigHolder holder = ConfigHolder.INSTANCE;
                                        if (!TextUtils.isEmpty(headerValue)) {
                                            holder.value = headerValue;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same chained-XOR hex format as the other decoders: byte 0 ^ 0x44, then
     * previousOutput ^ hi ^ (key ^ 0x26). Empty input or an exception returns "".
     */
    public static String decode(String hex, int key) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            char[] chars = hex.toCharArray();
            int firstHex = "0123456789abcdef".indexOf(chars[0]) << 4 | "0123456789abcdef".indexOf(chars[1]);
            bytes[0] = (byte) firstHex;

            int i = 1;
            byte keyByte = (byte) (key ^ 0x26);
            byte firstByte = (byte) (bytes[0] ^ 0x44);
            bytes[0] = firstByte;

            while (i < bytes.length) {
                int index = i * 2;
                byte byteVal = (byte) ("0123456789abcdef".indexOf(chars[index]) << 4 | "0123456789abcdef".indexOf(chars[index + 1]));
                firstByte = (byte) (firstByte ^ byteVal ^ keyByte);
                bytes[i] = firstByte;
                i++;
            }

            return new String(bytes, StandardCharsets.UTF_8.name());
        } catch (Exception ignored) {
        }
        return "";
    }
}
