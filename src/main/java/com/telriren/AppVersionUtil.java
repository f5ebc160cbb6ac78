package com.telriren;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

public abstract class AppVersionUtil {
    public static volatile String cachedVersionName;

    public static String getVersionName(Context appContext) {
        // Double-checked lazy load: the volatile field makes a value set inside the lock visible
        // to later unlocked reads.
        if (cachedVersionName == null) {
            synchronized (AppVersionUtil.class) {
                try {
                    PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    if (info != null && cachedVersionName == null) {
                        cachedVersionName = info.versionName;
                    }
                } catch (Throwable ignored) {
                    // ignore
                }
            }
        }
        // A null or empty version maps to "", so callers never get null; a failed lookup leaves
        // the cache null and is retried next call.
        return TextUtils.isEmpty(cachedVersionName) ? "" : cachedVersionName;
    }
}
