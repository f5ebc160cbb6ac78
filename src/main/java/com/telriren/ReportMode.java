package com.telriren;

/**
 * The mode TokenThrottle last accepted a token in: the initial state, or a token report.
 */
public enum ReportMode {
    INITIAL,
    TOKEN
}
