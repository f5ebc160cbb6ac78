/*
 * Returns, on each get call, DeviceInfoCollector.getFiles for the stored context.
 */
package com.telriren;

import android.content.Context;

public final class FileSupplier implements Supplier {
    public final Context context;

    public FileSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector.getFiles(context);
    }
}
