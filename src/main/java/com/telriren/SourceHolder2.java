package com.telriren;

/**
 * {@link RiskCallback} holding a single probe result.
 */
public final class SourceHolder2 implements RiskCallback {
    /** The held probe result. */
    public final ProbeResult source;

    /**
     * Stores the given probe result as is; null is accepted.
     */
    public SourceHolder2(ProbeResult source) {
        this.source = source;
    }
}
