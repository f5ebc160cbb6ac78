package com.telriren;

/**
 * Passes a ScanEngine.ScanResult through the RiskCallback type; the reference is final.
 */
public final class HandleHolder implements RiskCallback {
    public final ScanEngine.ScanResult handle;

    public HandleHolder(ScanEngine.ScanResult handle) {
        this.handle = handle;
    }
}
