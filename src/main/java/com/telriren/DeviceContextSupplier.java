package com.telriren;

import android.content.Context;

public final class DeviceContextSupplier implements Supplier {
    public final Context context;

    public DeviceContextSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        return DeviceUtils.fromContext(this.context);
    }
}
