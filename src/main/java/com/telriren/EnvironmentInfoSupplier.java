package com.telriren;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

public final class EnvironmentInfoSupplier implements Supplier {
    public final Context context;

    public EnvironmentInfoSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        Context context = this.context;
        String[] names = DeviceUtils.names;
        TimeZone zone = TimeZone.getDefault();
        String zoneId = zone != null ? zone.getID() : "";
        String language = Locale.getDefault().getLanguage();
        String key = DeviceUtils.decode("170c0d0b1c172d210c0712130006170a1c", 56);
        int value = 0;
        String raw = SettingsProbe.read(context, key, false);
        if (!TextUtils.isEmpty(raw)) {
            // A non-numeric stored value throws NumberFormatException out of get().
            value = Integer.parseInt(raw);
        }
        // Clamp into the range -1..256
        if (value < 0) {
            value = -1;
        } else if (value > 255) {
            value = 256;
        }
        return DeviceUtils.join(zoneId, language, Integer.valueOf(value));
    }
}
