package com.telriren;

import android.content.Context;

/**
 * Collects the package name of the context the SDK runs in.
 */
public final class ContextInfoSupplier implements Supplier {
    public final Context context;

    public ContextInfoSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            return context.getPackageName();
        } catch (Throwable th) {
            return "";
        }
    }
}
