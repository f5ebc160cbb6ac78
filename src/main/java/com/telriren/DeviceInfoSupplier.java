/*
 * Adapts DeviceUtils.getDeviceInfo to the Supplier interface, passing it the held Context on each
 * get().
 */
package com.telriren;

import android.content.Context;

public final class DeviceInfoSupplier implements Supplier {
    public final Context context;

    public DeviceInfoSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        return DeviceUtils.getDeviceInfo(context);
    }
}
