package com.telriren;

/**
 * Collects the maximum heap size the runtime will grow to, in bytes.
 */
public final class ValueSupplier implements Supplier {
    public ValueSupplier() {
    }

    @Override
    public final Object get() {
        try {
            return Long.valueOf(Runtime.getRuntime().maxMemory());
        } catch (Throwable th) {
            return null;
        }
    }
}
