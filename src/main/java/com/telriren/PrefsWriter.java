package com.telriren;

import android.content.Context;

/**
 * Every write goes to the single preferences file named by PREFS_NAME in private mode. apply()
 * persists asynchronously, so disk can lag the in-memory value.
 */
public class PrefsWriter {

    public static void writeLong(Context context, String key, long value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static void writeInt(Context context, String key, int value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void writeString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    // Hex-decodes the input and undoes the XOR chain keyed by the seed.
    public static String decode(String encoded, int seed) {
        try {
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] output = new byte[length];
            for (int index = 0; index < length; index++) {
                output[index] = (byte) (("0123456789abcdef".indexOf(chars[index * 2]) << 4) | "0123456789abcdef".indexOf(chars[(index * 2) + 1]));
            }
            byte key = (byte) (seed ^ 32);
            output[0] = (byte) (output[0] ^ 92);
            for (int index = 1; index < length; index++) {
                output[index] = (byte) ((output[index] ^ output[index - 1]) ^ key);
            }
            return new String(output, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        decode("3a3108162133292d3b01152b3a28", 26);
        decode("3a556c7245574d495f", 126);
        // The field below has no initialiser of its own, so this value survives. An initialiser
        // added at the declaration would run after this block and overwrite it.
        PREFS_NAME = decode("3a4b726c5b49535741", 96);
    }

    public static String PREFS_NAME;
}
