package com.telriren;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Collects the host app's target SDK level from its ApplicationInfo.
 */
public final class SdkInfoProvider implements Supplier {
    public final Context context;

    public SdkInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return info == null ? null : Integer.valueOf(info.targetSdkVersion);
        } catch (Throwable th) {
            return null;
        }
    }
}
