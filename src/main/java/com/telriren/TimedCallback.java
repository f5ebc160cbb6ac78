/*
 * Forwards accept to a wrapped PendingItem and records boot-relative time at construction. A null
 * delegate is skipped, and anything the delegate throws is swallowed, so callers never see its
 * failures.
 */
package com.telriren;

import android.os.SystemClock;

public final class TimedCallback implements PendingItem {
    public final PendingItem delegate;
    public final long startTime;

    public TimedCallback(PendingItem cb) {
        this.delegate = cb;
        this.startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public final void accept(ServerConfig config) {
        try {
            if (this.delegate != null) {
                this.delegate.accept(config);
            }
        } catch (Throwable ignored) {
        }
    }
}
