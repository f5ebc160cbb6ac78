package com.telriren;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class EventCollector {
    public final TaskDispatcher dispatcher;

    public EventCollector(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public final void collect(DeviceIdentifier probe) {
        TaskDispatcher d = this.dispatcher;
        long timeMs = System.currentTimeMillis();
        // Locks the TaskDispatcher class rather than this collector, so all collectors share one
        // lock around the shared buffer.
        synchronized (TaskDispatcher.class) {
            try {
                // Only probes that are ready or already hold a result are recorded; otherwise
                // nothing is added.
                if (probe.isAvailable() || probe.getToken() != null) {
                    ReportBuilder buffer = d.report;
                    // Elapsed time counts from dispatcher start and uses the time taken before the
                    // lock was acquired.
                    RiskPayload payload = new RiskPayload(probe, timeMs - d.startTime);
                    // Payloads with no error, value or message are dropped.
                    if (payload.text != null
                            || !TextUtils.isEmpty(payload.identifier)
                            || !TextUtils.isEmpty(payload.label)) {
                        // Entries carrying an error go to the front
                        if (payload.text == null) {
                            buffer.items.add(payload);
                        } else {
                            buffer.items.add(0, payload);
                        }
                        // Once any error entry arrives, flag stays true.
                        buffer.flag |= payload.text != null;
                    }
                }
            } catch (Exception ex) {
                // A failure while probing is recorded as a payload built from the full stack
                // trace, with the same filtering and ordering.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                pw.flush();
                RiskPayload payload = new RiskPayload(sw.toString(), timeMs - d.startTime);
                ReportBuilder buffer = d.report;
                if (payload.text != null
                        || !TextUtils.isEmpty(payload.identifier)
                        || !TextUtils.isEmpty(payload.label)) {
                    if (payload.text == null) {
                        buffer.items.add(payload);
                    } else {
                        buffer.items.add(0, payload);
                    }
                    buffer.flag |= payload.text != null;
                }
            }
        }
    }
}
