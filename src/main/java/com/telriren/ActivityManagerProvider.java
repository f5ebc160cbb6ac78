package com.telriren;

import android.app.ActivityManager;
import android.content.Context;

/**
 * {@link Supplier} implementation that extracts activity info from a given
 * {@link ActivityManager}. The context argument is not used.
 */
public final class ActivityManagerProvider implements Supplier {
    public final ActivityManager manager;

    /**
     * The context is accepted but discarded; only the manager is kept.
     */
    public ActivityManagerProvider(Context context, ActivityManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() {
        // Reads the activity info anew on every call; nothing is cached.
        return DeviceUtils.readActivityInfo(this.manager);
    }
}
