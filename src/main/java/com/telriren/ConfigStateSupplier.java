package com.telriren;

import android.content.Context;

/**
 * Collects the config's app version, status and channel, joined by ResultMapper's separator.
 */
public final class ConfigStateSupplier implements Supplier {
    public final Context context;
    public final SdkConfig config;

    public ConfigStateSupplier(Context context, SdkConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public final Object get() {
        try {
            String sep = ResultMapper.decodeSeparator();
            return config.appVersion + sep + config.status + sep + config.channel;
        } catch (Throwable th) {
            return null;
        }
    }
}
