package com.telriren;

/**
 * The host a config load resolved (from the cached version label, the configured host or the
 * fallback host), its level and the signed host value; RetryState copies it into the config.
 */
public final class RetryInfo {
    public final String host;
    public final int level;
    public final String signed;

    public RetryInfo(String host, int level, String signed) {
        this.host = host;
        this.level = level;
        this.signed = signed;
    }
}
