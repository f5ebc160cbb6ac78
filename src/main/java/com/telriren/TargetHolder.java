package com.telriren;

/**
 * {@link RiskCallback} holding a single request config.
 */
public final class TargetHolder implements RiskCallback {
    /** The held request config. */
    public final RiskRequestBase target;

    /**
     * Stores the given config as is; a null target is accepted.
     */
    public TargetHolder(RiskRequestBase target) {
        this.target = target;
    }
}
