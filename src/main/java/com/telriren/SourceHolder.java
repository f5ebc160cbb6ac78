/*
 * Carries a ShellTask through the RiskCallback type; the reference is final.
 */
package com.telriren;

public final class SourceHolder implements RiskCallback {
    public final ShellTask source;

    public SourceHolder(ShellTask source) {
        this.source = source;
    }
}
