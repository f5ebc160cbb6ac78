package com.telriren;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Collects the host APK's version code, version name, package name, source dir, first install
 * and last update times, target and min SDK, data dir, flags and installer, joined by
 * ResultMapper's separator in that order.
 */
public final class ApkInfoHolder implements Supplier {
    public ApkInfoHolder() {
    }

    @Override
    public final Object get() {
        try {
            Context context = AppContextHolder.getAppContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo app = info.applicationInfo;
            Object[] values = { info.versionCode, info.versionName, info.packageName, app.sourceDir,
                    info.firstInstallTime, info.lastUpdateTime, app.targetSdkVersion, app.minSdkVersion,
                    app.dataDir, app.flags, pm.getInstallerPackageName(info.packageName) };
            StringBuilder sb = new StringBuilder();
            String sep = ResultMapper.decodeSeparator();
            for (int i = 0; i < values.length; i++) {
                sb.append(i == 0 ? "" : sep).append(values[i] == null ? "" : values[i]);
            }
            return sb.toString();
        } catch (Throwable th) {
            return null;
        }
    }
}
