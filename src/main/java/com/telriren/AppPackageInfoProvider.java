package com.telriren;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppPackageInfoProvider implements Supplier {
    public final Context context;

    public AppPackageInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            Context appContext = this.context.getApplicationContext();
            PackageManager pm = appContext.getPackageManager();
            String packageName = this.context.getPackageName();
            return pm.getPackageInfo(packageName, 0);
        } catch (Exception ignored) {
            return null;
        }
    }
}
