package com.telriren;

/**
 * A fingerprint result kept by the engine: the token (black box), the device ID, and when it was made.
 */
public final class CachedResult {
    public final String token;
    public final String deviceId;
    public final long time;

    public CachedResult(String token, String deviceId, long time) {
        this.token = token;
        this.deviceId = deviceId;
        this.time = time;
    }
}
