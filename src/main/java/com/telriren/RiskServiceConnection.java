/*
 * Binder connection callback that hands each connected service, as a BinderCallback task, to the
 * owning BoundServiceProbe's executor.
 */
package com.telriren;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class RiskServiceConnection implements ServiceConnection {
    public final BoundServiceProbe connector;

    public RiskServiceConnection(BoundServiceProbe connector) {
        this.connector = connector;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        BoundServiceProbe owner = connector;
        BinderCallback task = new BinderCallback(this, className, service);
        // 线程池按需创建
        if (owner.executor == null) {
            owner.executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
        }
        owner.executor.submit(task);
    }

    /**
     * Disconnection is ignored.
     */
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
