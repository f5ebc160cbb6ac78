package com.telriren;

import android.content.Context;
import android.os.Build;

/**
 * Collects the build fingerprint (Build.FINGERPRINT).
 */
public final class BuildInfo implements Supplier {
    public final Context context;
    public final SdkConfig config;

    public BuildInfo(Context context, SdkConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public final Object get() {
        try {
            return Build.FINGERPRINT;
        } catch (Throwable th) {
            return "";
        }
    }
}
