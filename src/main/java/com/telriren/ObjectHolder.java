/*
 * Carries any object through the RiskCallback type; the reference is final.
 */
package com.telriren;

public final class ObjectHolder implements RiskCallback {
    public final Object value;

    public ObjectHolder(Object value) {
        this.value = value;
    }
}
