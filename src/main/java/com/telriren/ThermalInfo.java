package com.telriren;

import android.content.Context;
import android.os.PowerManager;

/**
 * Collects the current thermal status (PowerManager.THERMAL_STATUS_*).
 */
public final class ThermalInfo implements Supplier {
    public final Context context;

    public ThermalInfo(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return Integer.valueOf(powerManager.getCurrentThermalStatus());
        } catch (Throwable th) {
            return null;
        }
    }
}
