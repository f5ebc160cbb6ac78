package com.telriren;

/**
 * The outcome of one upload: the token JSON to keep on success, or an error entry (code and
 * message) when the upload failed.
 */
public final class EncodedValue {
    public final String json;
    public final ConfigEntry entry;

    public EncodedValue(String json) {
        this(json, null);
    }

    private EncodedValue(String json, ConfigEntry entry) {
        this.json = json;
        this.entry = entry;
    }

    /** A failed upload with its error code and message. */
    public static EncodedValue of(int code, String message) {
        return new EncodedValue(null, new ConfigEntry(code, message, false));
    }

    public static String decode(String s, int k) {
        return s;
    }
}
