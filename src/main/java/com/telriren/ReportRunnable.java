package com.telriren;

import android.os.SystemClock;

public final class ReportRunnable implements Runnable {
    public final PendingItem item;
    public final ServerConfig serverConfig;
    /**
     * The start time is taken at construction, so the reported delay includes time spent queued.
     * elapsedRealtime ignores wall-clock changes.
     */
    public final long startElapsedTime;

    public ReportRunnable(PendingItem pendingItem, ServerConfig serverConfig) {
        this.item = pendingItem;
        this.serverConfig = serverConfig;
        this.startElapsedTime = SystemClock.elapsedRealtime();
    }

    @Override
    public final void run() {
        PendingItem current = this.item;
        if (current != null) {
            try {
                if (current instanceof TimedCallback) {
                    // The report shares the try with execute, so a failing report skips execute.
                    ReportLogger.report(this.serverConfig, ((TimedCallback) current).startTime, false, SystemClock.elapsedRealtime() - this.startElapsedTime);
                }
                this.item.accept(this.serverConfig);
            } catch (Throwable ignored) {
            }
        }
    }
}
