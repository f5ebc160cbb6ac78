package com.telriren;

import android.content.Context;

/**
 * {@link Supplier} that provides the app's files directory absolute path,
 * or a fixed fallback value when there is no files directory.
 */
public final class FilesDirPathProvider implements Supplier {
    public final Context context;

    public FilesDirPathProvider(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        Context context = this.context;
        if (context.getFilesDir() != null) {
            return context.getFilesDir().getAbsolutePath();
        }
        // Reached only when getFilesDir() returns null. A fixed decoded constant is returned
        // instead of a real path.
        return DeviceUtils.decode("07101d060d011046551e0d2e3319150a2b3107461d1555064f5207051c", 56);
    }
}
