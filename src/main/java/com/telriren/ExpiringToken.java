package com.telriren;

/**
 * A token string paired with a long value.
 */
public final class ExpiringToken implements RiskCallback {
    /** The token string value. */
    public final String token;
    /** The long value paired with the token. */
    public final long expiresAt;

    /**
     * Both values are stored exactly as passed, with no check tying expiresAt to token.
     */
    public ExpiringToken(String token, long expiresAt) {
        this.token = token;
        this.expiresAt = expiresAt;
    }
}
