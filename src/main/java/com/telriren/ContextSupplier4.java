package com.telriren;

import java.util.TimeZone;

/**
 * Collects the ID of the default time zone.
 */
public final class ContextSupplier4 implements Supplier {
    public ContextSupplier4() {
    }

    @Override
    public final Object get() {
        try {
            return TimeZone.getDefault().getID();
        } catch (Throwable th) {
            return null;
        }
    }
}
