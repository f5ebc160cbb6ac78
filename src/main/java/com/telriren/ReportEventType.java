package com.telriren;

/**
 * How StatusResolver treats the cached version record for one kind of event: whether it looks at
 * a running load, reloads when the record is missing, and checks the record's expiry.
 */
public final class ReportEventType {
    public final boolean checkCache;
    public final boolean refresh;
    public final boolean useCache;

    public ReportEventType(boolean checkCache, boolean refresh, boolean useCache) {
        this.checkCache = checkCache;
        this.refresh = refresh;
        this.useCache = useCache;
    }
}
