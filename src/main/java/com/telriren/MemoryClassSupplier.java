package com.telriren;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Collects the per-app memory class in megabytes.
 */
public final class MemoryClassSupplier implements Supplier {
    public final Context context;

    public MemoryClassSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return Integer.valueOf(manager.getMemoryClass());
        } catch (Throwable th) {
            return null;
        }
    }
}
