/*
 * Holds one log record: module and node names, info and ext JSON objects, a cost, a state, and
 * metadata (track id, SDK and app versions, timestamp). The public constructor sets only the
 * payload. fillMeta then adds metadata where it is unset, normalize clamps cost and replaces null
 * JSON objects, and toJson writes every field into a new JSONObject under keys built by decode.
 */
package com.telriren.android.log.core;

import android.text.TextUtils;

import org.json.JSONObject;

public class TLog {
    private static final String EXCEPTION = decode("4500061b0819001b1c", 17);
    private String appVersion;
    private JSONObject ext;
    private JSONObject info;
    private String node;
    private String module;
    private long cost;
    private int state;
    private String sdkVersion;
    private String trackId;
    private long timestamp;

    public TLog() {
    }

    public TLog(String module, String node, JSONObject meta, long cost, int state, JSONObject extra) {
        this.module = module;
        this.node = node;
        this.info = meta;
        this.cost = cost;
        this.state = state;
        this.ext = extra;
    }

    /**
     * Passes the same info and ext references to the private constructor, so a change to either
     * JSON object is seen through both the original and the copy.
     */
    public TLog copy() {
        return new TLog(trackId, sdkVersion, appVersion, timestamp, module, node, info, cost, state, ext);
    }

    private TLog(String trackId, String sdkVersion, String appVersion, long timestamp, String module, String node, JSONObject meta, long cost, int state, JSONObject extra) {
        this.trackId = trackId;
        this.sdkVersion = sdkVersion;
        this.appVersion = appVersion;
        this.timestamp = timestamp;
        this.module = module;
        this.node = node;
        this.info = meta;
        this.cost = cost;
        this.state = state;
        this.ext = extra;
    }

    /**
     * Each field is filled only while it is still empty (null or "" per TextUtils.isEmpty) or, for
     * timestamp, zero or negative. A later call therefore never overwrites earlier values: a
     * timestamp of 0 takes the argument, while 42 stays 42.
     */
    public void fillMeta(String trackId, String sdkVersion, String appVersion, long timestamp) {
        if (TextUtils.isEmpty(this.trackId)) {
            this.trackId = trackId;
        }
        if (TextUtils.isEmpty(this.sdkVersion)) {
            this.sdkVersion = sdkVersion;
        }
        if (TextUtils.isEmpty(this.appVersion)) {
            this.appVersion = appVersion;
        }
        if (this.timestamp <= 0) {
            this.timestamp = timestamp;
        }
    }

    /**
     * Both module and node must be non-null and non-empty.
     */
    public boolean hasRequiredFields() {
        return !TextUtils.isEmpty(module) && !TextUtils.isEmpty(node);
    }

    public boolean isExceptionLog() {
        // The constant is the receiver of equals, so a null module yields false rather than
        // throwing.
        return decode("4516100d1e0f160d0a", 7).equals(module);
    }

    public void normalize() {
        // A negative cost such as -5 becomes 0; zero and positive values are kept.
        cost = Math.max(0L, cost);
        if (info == null) {
            info = new JSONObject();
        }
        if (ext == null) {
            ext = new JSONObject();
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // If any put throws, the remaining keys are skipped and the partly filled object is
            // still returned. Null string fields such as trackId leave their key out, because
            // JSONObject.put with a null value removes the key.
            json.put(decode("542d3d", 60), trackId);
            json.put(decode("531a", 19), sdkVersion);
            json.put(decode("416e", 117), appVersion);
            json.put(decode("5453", 88), timestamp);
            json.put(decode("4d525b", 92), module);
            json.put(decode("4e05", 8), node);
            // A null info or ext is written as an empty object instead of being omitted.
            json.put(decode("490906", 2), info != null ? info : new JSONObject());
            json.put(decode("4314", 15), cost);
            json.put(decode("532d3f", 38), state);
            json.put(decode("455041", 65), ext != null ? ext : new JSONObject());
        } catch (Throwable ignored) {
        }
        return json;
    }

    /**
     * Turns each pair of lowercase hex digits into one byte, for example "ab" into 0xab. It then
     * reverses a chain: the first byte is XORed with 32, and each later byte is XORed with the
     * previous decoded byte and with a key derived from seed. The bytes are read as UTF-8, and any
     * exception gives "".
     */
    private static String decode(String encoded, int seed) {
        try {
            byte[] buf = new byte[encoded.length() / 2];
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < buf.length; i++) {
                buf[i] = (byte) (("0123456789abcdef".indexOf(chars[i * 2]) << 4) | "0123456789abcdef".indexOf(chars[i * 2 + 1]));
            }
            byte key = (byte) (seed ^ 0xc);
            byte prev = (byte) (32 ^ buf[0]);
            buf[0] = prev;
            for (int i = 1; i < buf.length; i++) {
                // Each output byte depends on the one decoded just before it, so the bytes must be
                // processed in order from the first.
                prev = (byte) (prev ^ buf[i] ^ key);
                buf[i] = prev;
            }
            return new String(buf, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
