package com.telriren;

/**
 * The state of the config load that RetryState tracks; reports carry its ordinal.
 */
public enum LoadStatus {
    IDLE
}
