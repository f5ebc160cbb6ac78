package com.telriren;

import android.content.Context;

public final class ApkInfoSupplier implements Supplier {
    public final Context context;

    public ApkInfoSupplier(Context context) {
        this.context = context;
    }

    /**
     * Wraps the environment from EnvUtils.getEnv in a one-element array for collectFrom.
     */
    @Override
    public final Object get() {
        Object[] args = new Object[]{EnvUtils.getEnv(this.context)};
        return DeviceInfoCollector.collectFrom(args);
    }
}
