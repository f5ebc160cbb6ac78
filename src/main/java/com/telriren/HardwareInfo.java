package com.telriren;

import android.os.Build;

/**
 * Collects the hardware name (Build.HARDWARE).
 */
public final class HardwareInfo implements Supplier {
    public HardwareInfo() {
    }

    @Override
    public final Object get() {
        try {
            return Build.HARDWARE;
        } catch (Throwable th) {
            return "";
        }
    }
}
