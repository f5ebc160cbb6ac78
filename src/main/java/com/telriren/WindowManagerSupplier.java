package com.telriren;

import android.view.WindowManager;

public final class WindowManagerSupplier implements Supplier {
    public final WindowManager windowManager;

    public WindowManagerSupplier(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    /**
     * Each get() calls DeviceUtils.collect again; no result is cached here.
     */
    @Override
    public final Object get() {
        return DeviceUtils.collect(this.windowManager);
    }
}
