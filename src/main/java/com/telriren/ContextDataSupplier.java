/*
 * Supplier whose get() reads an integer setting through SettingsProbe for the stored Context,
 * using a key decoded at call time; any Throwable from that read makes it return null.
 */
package com.telriren;

import android.content.Context;

public final class ContextDataSupplier implements Supplier{

    public final Context context;

    public ContextDataSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        Context context = this.context;
        try {
            return SettingsProbe.getInt(context, DeviceInfoCollector.decode("0563667a716a61575a61", 72), true);
        } catch (Throwable e) {
            return null;
        }
    }
}
