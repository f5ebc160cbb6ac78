package com.telriren;

import android.os.Build;

/**
 * Collects the OS API level and release version, joined by ResultMapper's separator.
 */
public final class BaseInfoSupplier implements Supplier {
    public BaseInfoSupplier() {
    }

    @Override
    public final Object get() {
        try {
            return Build.VERSION.SDK_INT + ResultMapper.decodeSeparator() + Build.VERSION.RELEASE;
        } catch (Throwable th) {
            return null;
        }
    }
}
