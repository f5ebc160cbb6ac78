package com.telriren;

import android.content.Context;

import java.util.HashMap;

public final class MapValueSupplier implements Supplier {
    public final Context context;

    public MapValueSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        HashMap cache = EnvUtils.getCache(this.context, DeviceUtils.decrypt("05535e", 122));
        if (cache != null && cache.size() > 0) {
            // A missing key gives null, and a non-String value throws ClassCastException.
            return (String) cache.get(DeviceUtils.decrypt("056e63", 71));
        }
        return "";
    }
}
