package com.telriren;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Collects the total size in bytes of the data partition.
 */
public final class StorageInfo implements Supplier {
    public final Context context;

    public StorageInfo(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return Long.valueOf(statFs.getTotalBytes());
        } catch (Throwable th) {
            return null;
        }
    }
}
