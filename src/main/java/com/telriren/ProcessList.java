package com.telriren;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Collects the number of running app processes the ActivityManager reports to this app.
 */
public final class ProcessList implements Supplier {
    public final Context context;
    public final ActivityManager manager;

    public ProcessList(Context context, ActivityManager manager) {
        this.context = context;
        this.manager = manager;
    }

    @Override
    public final Object get() {
        try {
            List processes = manager.getRunningAppProcesses();
            return processes == null ? null : Integer.valueOf(processes.size());
        } catch (Throwable th) {
            return null;
        }
    }
}
