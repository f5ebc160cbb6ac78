package com.telriren;

/**
 * A kept token: the token text, when it was made (epoch ms), how long it lives (ms) and whether it
 * is a debug token.
 */
public final class SignalRecord {
    public final String token;
    public final long createdAt;
    public final long ttlMs;
    public final boolean debug;

    public SignalRecord(String token, long createdAt, long ttlMs) {
        this(token, createdAt, ttlMs, 0);
    }

    /** A nonzero debug flag marks the record as a debug token. */
    public SignalRecord(String token, long createdAt, long ttlMs, int debug) {
        this.token = token;
        this.createdAt = createdAt;
        this.ttlMs = ttlMs;
        this.debug = debug != 0;
    }

    public SignalRecord(SignalRecord other) {
        this.token = other.token;
        this.createdAt = other.createdAt;
        this.ttlMs = other.ttlMs;
        this.debug = other.debug;
    }
}
