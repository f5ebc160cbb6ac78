package com.telriren;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Collects resource Configuration values: orientation, font scale, UI mode and density dpi,
 * joined by ResultMapper's separator in that order.
 */
public final class ConfigValuesSupplier implements Supplier {
    public final Context context;

    public ConfigValuesSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            Configuration cfg = context.getResources().getConfiguration();
            String sep = ResultMapper.decodeSeparator();
            return cfg.orientation + sep + cfg.fontScale + sep + cfg.uiMode + sep + cfg.densityDpi;
        } catch (Throwable th) {
            return null;
        }
    }
}
