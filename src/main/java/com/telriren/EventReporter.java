/*
 * Builds an event object reflectively and hands it to a ReflectiveConfig found through
 * ReflectionLookup. A missing config, an empty type or label, or any failure to construct the
 * payload drops the event without an error.
 */
package com.telriren;

import android.text.TextUtils;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

public abstract class EventReporter {
    public static void report(
        String eventType,
        String label,
        int level,
        long timestamp,
        JSONObject errorData,
        JSONObject extraData
    ) {
        ReflectiveConfig config = loadConfig();
        if (config == null || TextUtils.isEmpty(eventType) || TextUtils.isEmpty(label)) {
            return;
        }

        // Negative inputs are raised to zero, so level -3 becomes 0 and timestamp -1 becomes 0L.
        // Positive values pass through unchanged.
        int safeLevel = Math.max(0, level);
        long safeTimestamp = Math.max(0L, timestamp);
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(label)) {
            return;
        }

        Object eventPayload = null;
        try {
            Constructor<?> ctor = config.getConstructor();
            JSONObject safeError = errorData == null ? new JSONObject() : errorData;
            JSONObject safeExtra = extraData == null ? new JSONObject() : extraData;

            // The arguments must match the config's constructor in order: type, label, error,
            // timestamp, level, extra. A mismatch throws, the throw is swallowed, and eventPayload
            // stays null.
            eventPayload = ctor.newInstance(eventType, label, safeError, safeTimestamp, safeLevel, safeExtra);
        } catch (Throwable ignored) {
        }

        if (eventPayload != null) {
            Class<?> cls = eventPayload.getClass();
            config.invoke(ReflectiveConfig.decode("0c2a", 0x1d), new Class[]{cls}, new Object[]{eventPayload});
        }
    }

    /**
     * Decodes a 51-byte hex constant with chained XOR: byte 0 is XORed with 99, and each later
     * byte is XORed with the previous result and with 114. The text is then looked up. A decoding
     * exception leaves the name empty, and a result that is not a ReflectiveConfig yields null.
     */
    public static ReflectiveConfig loadConfig() {
        String shard = "";
        try {
            char[] arr = "007e703128747574756273747868687473323d7d78646f747f3830717a3b3b2c723a3a2c72643a723a64643a2c643a3a5c6179"
                    .toCharArray();
            byte[] data = new byte[51];
            for (int k = 0; k < 51; ) {
                int idx = 2 * k;
                data[k++] = (byte) (("0123456789abcdef".indexOf(arr[idx]) << 4)
                        | "0123456789abcdef".indexOf(arr[idx + 1]));
            }
            byte seed = 114;
            byte k0 = (byte) (data[0] ^ 99);
            data[0] = k0;
            for (int k = 1; k < 51; ) {
                k0 = (byte) ((k0 ^ data[k]) ^ seed);
                data[k++] = k0;
            }
            shard = new String(data, "UTF-8");
        } catch (Exception ignored) {
        }
        Object obj = ReflectionLookup.lookup(shard);
        if (obj instanceof ReflectiveConfig) {
            return (ReflectiveConfig) obj;
        }
        return null;
    }
}
