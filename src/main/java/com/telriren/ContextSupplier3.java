/*
 * Returns, on each get call, DeviceInfoCollector.collect for the stored context.
 */
package com.telriren;

import android.content.Context;

public final class ContextSupplier3 implements Supplier {
    public final Context context;

    public ContextSupplier3(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector.collect(context);
    }
}
