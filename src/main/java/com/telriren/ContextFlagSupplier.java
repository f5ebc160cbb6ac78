/*
 * Supplier that stores a Context and a boolean when it is built. On each get() it passes both to
 * DeviceInfoCollector2.collect and returns that result unchanged.
 */
package com.telriren;

import android.content.Context;

public final class ContextFlagSupplier implements Supplier{

    public final Context context;
    public final boolean flag;

    public ContextFlagSupplier(Context context, boolean flag) {
        this.context = context;
        this.flag = flag;
    }

    @Override
    public final Object get() {
        Context context = this.context;
        boolean flag = this.flag;
        String[] table = DeviceInfoCollector.STRING_TABLE;
        return DeviceInfoCollector2.collect(context, flag);
    }
}
