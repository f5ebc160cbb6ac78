package com.telriren;

import android.content.Context;
import android.provider.Settings;

/**
 * Collects the global "adb enabled" setting (USB debugging switch) as its stored string.
 */
public final class SettingsCollector implements Supplier {
    public final Context context;

    public SettingsCollector(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            return Settings.Global.getString(context.getContentResolver(), Settings.Global.ADB_ENABLED);
        } catch (Throwable th) {
            return null;
        }
    }
}
