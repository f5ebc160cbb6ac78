package com.telriren;

import android.content.Context;

/**
 * Collects the native library directory of the app the SDK runs in.
 */
public final class ContextDetailSupplier implements Supplier {
    public final Context context;

    public ContextDetailSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            return context.getApplicationInfo().nativeLibraryDir;
        } catch (Throwable th) {
            return "";
        }
    }
}
