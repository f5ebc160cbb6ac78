/*
 * Reports whether a setting read through SettingsProbe is non-zero, parsing a decoded default when
 * the read returns null.
 */
package com.telriren;

import android.content.Context;

public final class ContextFlagProvider implements Supplier {

    public final Context context;

    public ContextFlagProvider(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        String settingKey = DeviceUtils.decode("0957595d616656595740485354", 113);
        String defaultSupFlag = DeviceUtils.decode("54", 0);
        String value = SettingsProbe.getSetting(context, settingKey, false);

        // A non-numeric value throws NumberFormatException. For example "3" gives true and "0"
        // gives false.
        return Integer.parseInt(value != null ? value : defaultSupFlag) != 0;
    }
}
