package com.telriren;

import android.content.res.Resources;

/**
 * Collects the screen density in dpi from the system DisplayMetrics.
 */
public final class DisplayInfo implements Supplier {
    public DisplayInfo() {
    }

    @Override
    public final Object get() {
        try {
            return Integer.valueOf(Resources.getSystem().getDisplayMetrics().densityDpi);
        } catch (Throwable th) {
            return null;
        }
    }
}
