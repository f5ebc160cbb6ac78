package com.telriren;

/**
 * Supplier implementation that obtains the report JSON string from the
 * {@link TaskDispatcher}'s internal {@link ReportBuilder}.
 */
public final class ReportProvider implements Supplier {
    public final TaskDispatcher dispatcher;

    public ReportProvider(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object get() {
        // build() runs twice, so the returned string is rebuilt from the items as they stand at
        // the second call.
        if (this.dispatcher != null
                && this.dispatcher.report != null
                && this.dispatcher.report.build() != null) {
            return this.dispatcher.report.build().toString();
        }
        return null;
    }
}
