package com.telriren;

import java.util.TimeZone;

/**
 * Collects the ID of the default time zone.
 */
public final class TimeZoneSupplier implements Supplier {
    public TimeZoneSupplier() {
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
