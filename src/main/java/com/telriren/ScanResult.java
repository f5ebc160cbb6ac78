package com.telriren;

import java.util.Map;
import java.util.Set;

/**
 * Stored scan state read by ScanStateHelper.loadWifiState: a set of slot indexes and, per index, a
 * set of values.
 */
public final class ScanResult {
    public final Set set;
    public final Map map;

    public ScanResult(Set<Integer> set, Map<Integer, Set<String>> map) {
        this.set = set;
        this.map = map;
    }
}
