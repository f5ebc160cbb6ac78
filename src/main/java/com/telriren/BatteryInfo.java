package com.telriren;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Collects the battery level in percent from the sticky ACTION_BATTERY_CHANGED intent.
 */
public final class BatteryInfo implements Supplier {
    public BatteryInfo() {
    }

    @Override
    public final Object get() {
        try {
            Context context = AppContextHolder.getAppContext();
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent == null) {
                return null;
            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            return (level < 0 || scale <= 0) ? null : Integer.valueOf(level * 100 / scale);
        } catch (Throwable th) {
            return null;
        }
    }
}
