package com.telriren;

/**
 * Builds the SharedPreferences keys the token store reads per app (prefix + appId + appKey).
 */
public class PrefKeys {
    /** Current storage mode read by ShellInfoProvider. */
    public static int mode;

    public static String build(String prefix, String appId, String appKey) {
        return prefix + appId + appKey;
    }

    public static String decode(String s, int k) {
        return s;
    }
}
