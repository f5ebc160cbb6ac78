package com.telriren;

/**
 * Passes a RiskConfig.ScanResult through the RiskCallback type; the reference is final.
 */
public final class HandleHolder implements RiskCallback {
    public final RiskConfig.ScanResult handle;

    public HandleHolder(RiskConfig.ScanResult handle) {
        this.handle = handle;
    }
}
