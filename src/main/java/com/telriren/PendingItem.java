package com.telriren;

/**
 * Something waiting for a fingerprint result: a device-info callback or a queued report.
 */
public interface PendingItem {
    void accept(ServerConfig result);
}
