/*
 * Supplies an integer read through SettingsProbe with the stored context, parsing a fallback
 * string whenever that read returns null.
 */
package com.telriren;

import android.content.Context;

public final class SdkVersionSupplier implements Supplier {
    public final Context context;

    public SdkVersionSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        Context context = this.context;
        String propertyKey = DeviceUtils.decode("0537340f08393d313c3b33", 22);
        String fallback = DeviceUtils.decode("54", 70);
        String value = SettingsProbe.read(context, propertyKey, false);
        // A non-numeric value makes parseInt throw NumberFormatException, which get() does not
        // catch.
        return Integer.parseInt(value != null ? value : fallback);
    }
}
