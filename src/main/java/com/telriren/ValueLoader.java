package com.telriren;

import android.content.Context;

/** Loads the CachedValues entry of a risk configuration: host, path, label and package name, with the token as value. */
public final class ValueLoader {

    /** Returns null when there is no context or configuration, or the configuration is not enabled. */
    public static CachedValues.Entry load(Context context, RiskConfig config) {
        if (context == null || config == null || !config.enabled) {
            return null;
        }
        return new CachedValues.Entry(config.host, config.path, config.label, context.getPackageName(), config.token);
    }
}
