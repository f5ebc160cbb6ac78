package com.telriren;

/**
 * Holds the one process-wide map of registered collectors.
 */
public final class CollectorRegistry {
    public static final CollectorMap INSTANCE = new CollectorMap();
}
