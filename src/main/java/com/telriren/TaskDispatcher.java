package com.telriren;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Singleton that creates the vendor/system ID probes, starts them, and keeps the report their
 * results are collected into.
 */
public final class TaskDispatcher {
    public static TaskDispatcher instance;

    public long startTime;
    public final ReportBuilder report = new ReportBuilder();
    public final ArrayList probes = new ArrayList();
    public ThreadPoolExecutor executor;

    public static synchronized TaskDispatcher get() {
        if (instance == null) {
            instance = new TaskDispatcher();
        }
        return instance;
    }

    /**
     * Creates every probe once, all reporting to one shared collector, and starts them on a shared
     * pool. A probe that fails to start is skipped; the others still run.
     */
    public final void tryInit(Context context) {
        synchronized (this) {
            if (!this.probes.isEmpty()) {
                return;
            }
            if (this.executor == null) {
                this.executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
            }
            EventCollector collector = new EventCollector(this);
            this.probes.add(new AltIdentifierHelper(context, collector));
            this.probes.add(new IdServiceProvider(context, collector));
            this.probes.add(new ServiceBinder(context, collector));
            this.probes.add(new ServiceConnector(context, collector));
            this.probes.add(new ServiceConnectorImpl(context, collector));
            this.probes.add(new ServiceIdentifierHelper(context, collector));
            this.probes.add(new KeyguardChecker(context, collector));
            this.probes.add(new IdentifierProvider(context, collector));
        }
        for (int i = 0; i < this.probes.size(); i++) {
            try {
                ((DeviceIdentifier) this.probes.get(i)).setExecutor(this.executor);
            } catch (Throwable ignored) {
            }
        }
    }
}
