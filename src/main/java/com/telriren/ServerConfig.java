package com.telriren;

import java.util.Map;

import org.json.JSONObject;

/**
 * The result of one fingerprint request (status, token, device ID, code, error code and message,
 * session ID); it is also the bean the server's response data is read into (the request's
 * ProbeMarker result, which ConfigFetcher casts back to this type).
 */
public final class ServerConfig implements ProbeMarker {
    public String status;
    public String token;
    public String deviceId;
    public int code;
    public int errorCode;
    public String errorMessage;
    public String sessionId;

    // Response data
    public NetworkConfig networkConfig;
    public String primaryToken;
    public String backupToken;
    public String sdkToken;

    public TimingTracker tracker;

    public ServerConfig() {
    }

    public ServerConfig(String status, String token, String deviceId, int code, int errorCode, String errorMessage, String sessionId) {
        this.status = status;
        this.token = token;
        this.deviceId = deviceId;
        this.code = code;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.sessionId = sessionId;
    }

    public static String decode(String s, int k) {
        return s;
    }

    /**
     * Reads the JSON that ConfigFetcher keeps for a received token, under the keys it writes. A
     * missing token or error code throws.
     */
    public static ServerConfig parse(String data) throws Exception {
        JSONObject json = new JSONObject(data);
        return new ServerConfig(
                json.optString(decode("141020280c1a011d1a", 74)),
                json.getString(decode("06302f25200c06", 122)),
                json.optString(decode("136668687e7d6b736f5344", 56)),
                json.optInt(decode("003f3e3c1c14283933", 117)),
                json.getInt(decode("1173747e", 46)),
                json.optString(decode("1f1a10", 85)),
                json.optString(decode("013c2e27232b1c1d3c2c3332", 123)));
    }

    /**
     * The result for a failed upload: the error entry's code and message, with the encoded error
     * message in place of the token.
     */
    public static ServerConfig build(RiskConfig config, ConfigEntry entry) {
        String json = SdkTokenManager.buildEncodedMessage(AppContextHolder.getAppContext(), config, entry.code, entry.value);
        return new ServerConfig(decode("470d0a0a08", 71), json, "", 0, entry.code, entry.value, "");
    }

    /** A success result from a token the engine kept from an earlier run. */
    public static ServerConfig create(AppConfig appConfig, CachedResult cached) {
        return new ServerConfig(decode("470d0a0a08", 71), cached.token, cached.deviceId, 0, 0, decode("211e2e383e2e38", 105), "");
    }

    /** The message the server sent with the response data; a non-empty one marks an error. */
    public String getMessage() {
        return errorMessage;
    }

    /** The device info handed to the app's callback. */
    public Map getParams() {
        return NativeRiskGuard.deviceInfo(deviceId, errorCode, errorMessage, token);
    }
}
