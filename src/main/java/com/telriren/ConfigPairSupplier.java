package com.telriren;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

/**
 * Collects the version name and version code of the configured package (the context's package
 * when none is set), joined by ResultMapper's separator.
 */
public final class ConfigPairSupplier implements Supplier {
    public final Context context;
    public final SdkConfig config;

    public ConfigPairSupplier(Context context, SdkConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public final Object get() {
        try {
            String name = TextUtils.isEmpty(config.packageName) ? context.getPackageName() : config.packageName;
            PackageInfo info = context.getPackageManager().getPackageInfo(name, 0);
            return info.versionName + ResultMapper.decodeSeparator() + info.getLongVersionCode();
        } catch (Throwable th) {
            return null;
        }
    }
}
