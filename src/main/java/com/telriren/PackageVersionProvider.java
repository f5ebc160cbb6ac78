package com.telriren;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;

// 返回 包名 + 分隔符 + versionName，出错时返回 null
public final class PackageVersionProvider implements Supplier {
    public final Context context;

    public PackageVersionProvider(Context ctx) {
        this.context = ctx;
    }

    @Override
    public final Object get() {
        Context context = this.context;
        // 读取共享表，结果未使用
        String[] entries = StringTable.ENTRIES;
        HashMap cache = StringCodec.CACHE;
        try {
            String packageName = context.getPackageName();
            String[] keys = SettingsProbe.packageNames;
            // The lookup goes through SettingsProbe using the first key. A null PackageInfo still
            // yields the package name followed by an empty version.
            PackageInfo info = (PackageInfo) SettingsProbe.invoke(keys, keys[0],
                    new PackageInfoProvider(context));
            String versionName = info != null ? info.versionName : "";
            // A null versionName is concatenated as the text "null".
            return packageName + StringCodec.decode("4003", 108) + versionName;
        } catch (Exception e) {
            StringCodec.decode("3a4a7973717d793e3574777324", 24);
            // Any failure returns null instead of a partial string, so callers must handle null.
            return null;
        }
    }
}
