package com.telriren;

import android.content.Context;
import android.text.TextUtils;

public final class ConnectionHelper {

    public final Context appContext;

    public VersionInfo cached;

    public RiskConfig config;

    public String key;

    /**
     * Synchronized, unlike the other fields, which are read and written without locking.
     */
    public final synchronized void setKey(String str) {
        this.key = str;
    }

    public ConnectionHelper(Context context, RiskConfig riskConfig) {
        // Keeps the application context rather than the caller's, so the helper does not hold on
        // to a shorter-lived context.
        this.appContext = context.getApplicationContext();
        this.config = riskConfig;
    }

    public final RetryInfo createRetryInfo() {
        RiskConfig riskConfig = this.config;
        VersionInfo versionInfo = this.cached;
        // The configured default level applies unless a cached version exists, in which case both
        // its level and its label replace it.
        int level = riskConfig.defaultLevel;
        String label;
        if (versionInfo != null) {
            label = versionInfo.suffix;
            level = versionInfo.major;
        } else {
            label = null;
        }
        String host = riskConfig.host;
        String fallbackHost = riskConfig.fallbackHost;
        String salt = riskConfig.salt;
        String signed;
        // A cached label wins over the configured host, which wins over the fallback host.
        if (!TextUtils.isEmpty(label)) {
            host = StringBuilderHelper.newBuilder(label).append(RiskConfig.tag(level)).toString();
            signed = RiskConfig.sign(level, salt).concat(RiskConfig.tag(level));
        } else if (TextUtils.isEmpty(host)) {
            if (TextUtils.isEmpty(fallbackHost)) {
                host = RiskConfig.compose(level, salt).concat(RiskConfig.tag(level));
                signed = RiskConfig.sign(level, salt).concat(RiskConfig.tag(level));
            } else {
                host = StringBuilderHelper.newBuilder(fallbackHost).append(RiskConfig.tag(level)).toString();
                // For the fallback host the signed value equals the host including the tag.
                signed = host;
            }
        } else {
            // A configured host is used as is, without the level tag, and also serves as the
            // signed value.
            signed = host;
        }
        return new RetryInfo(host, level, signed);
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
            byte key = (byte) (seed ^ 118);
            output[0] = (byte) (output[0] ^ 126);
            for (int index = 1; index < length; index++) {
                output[index] = (byte) ((output[index] ^ output[index - 1]) ^ key);
            }
            return new String(output, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String buildUrl(RiskConfig riskConfig) {
        // Identical appId and appKey always produce the same hashed suffix.
        String s = riskConfig.appId + decode("53", 52) + riskConfig.appKey;
        return decode("0a1841440a46", 126) + HashUtils.hash(s);
    }
}
