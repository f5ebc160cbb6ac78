/*
 * Reports, as a Boolean, whether the app's own package info carries the system-app or
 * updated-system-app flag.
 */
package com.telriren;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class DebuggableCheck implements Supplier {

    public final Context appContext;

    public DebuggableCheck(Context context) {
        this.appContext = context;
    }

    @Override
    public final Object get() {
        Context context = this.appContext;
        String[] deviceNames = DeviceUtils.packageNames;
        boolean flagged = false;
        PackageInfo info;
        try {
            String[] names = SettingsProbe.packageNames;
            // Package info is fetched through SettingsProbe with an AppPackageInfoProvider for
            // this context; any failure leaves info null, so the result is false.
            info = (PackageInfo) SettingsProbe.invoke(names, names[0], new AppPackageInfoProvider(context));
        } catch (Throwable e) {
            DeviceUtils.decode("035447717c5c51475e7a67561c", 114);
            ReportCollector.errorToJson(e).toString();
            info = null;
        }

        if (info != null) {
            int flags = info.applicationInfo.flags;
            // FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP
            if ((flags & 1) == 1 || (flags & 0x80) == 0x80) {
                flagged = true;
            }
        }
        return flagged;
    }
}
