package com.telriren;

import android.content.Context;

public final class ApkInfoSupplier implements Supplier {
    public final Context context;

    public ApkInfoSupplier(Context context) {
        this.context = context;
    }

    /**
     * Wraps the signature hash from EnvUtils.getSignatureHash in a one-element array for collectFrom.
     */
    @Override
    public final Object get() {
        Object[] args = new Object[]{EnvUtils.getSignatureHash(this.context)};
        return DeviceInfoCollector.collectFrom(args);
    }
}
