package com.telriren;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registered collectors by name; a config load points each of them at the new config.
 */
public final class CollectorMap {
    public final Map collectors = new ConcurrentHashMap();
}
