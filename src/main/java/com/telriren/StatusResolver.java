package com.telriren;

import android.text.TextUtils;

/**
 * Resolves a status entry from the session's cached state.
 */
public class StatusResolver {

    /**
     * Resolves status code based on current state and options.
     */
    public static ConfigEntry resolve(RetryState session, ReportEventType eventType) {
        // loading is read under session.lock, and only when checkCache is set. Otherwise it stays
        // false.
        boolean loading = false;
        if (eventType.checkCache) {
            synchronized (session.lock) {
                loading = session.loading;
            }
        }
        // While loading, awaitLoaded() replaces the refresh check. Invalidation on refresh happens
        // only when not loading.
        if (loading) {
            session.awaitLoaded();
        }
        // Invalidate when no cached value is present
        else if (eventType.refresh) {
            VersionInfo entry = session.connectionHelper.cached;
            if (entry == null || TextUtils.isEmpty(entry.name)) {
                session.ensureLoaded();
            }
        }

        // Check cache status
        ConfigEntry cachedStatus = resolveCached(session);
        if (cachedStatus != null) return cachedStatus;

        if (eventType.useCache) {
            // Cached entry has expired
            VersionInfo entry = session.connectionHelper.cached;
            // An entry whose expiresAt equals the current time counts as expired.
            if (entry != null && entry.timestamp <= System.currentTimeMillis()) {
                if (eventType.refresh) {
                    session.ensureLoaded();
                    // re-resolve
                    cachedStatus = resolveCached(session);
                    if (cachedStatus != null) return cachedStatus;
                }
                // Read the entry again, because ensureLoaded() above may have changed the cache.
                entry = session.connectionHelper.cached;
                // re-check expiry
                if (entry != null && entry.timestamp <= System.currentTimeMillis()) {
                    String message = session.connectionHelper.key;
                    // A null message is formatted as an empty string.
                    if(message == null) {
                        message = "";
                    }
                    message = String.format(ConfigEntry.decodeText("1c3b191f0f194a5c0e19040445177c241100020e185d5a080e181812030411145b124f", 43), message);
                    return new ConfigEntry(1000, message, false);
                }
            }
        }

        // null means nothing to report: a status-0 value is cached and not found expired.
        return null;
    }

    /**
     * Returns null only for a non-empty cached value with status 0. Any other status gives 1005.
     * No value gives 1000 with the cache message.
     */
    public static ConfigEntry resolveCached(RetryState session) {
        // A cached value is available
        if (session.connectionHelper.cached != null && !TextUtils.isEmpty(session.connectionHelper.cached.name)) {
            VersionInfo current = session.connectionHelper.cached;
            if (current != null && current.major == 0) {
                return null;
            } else {
                return new ConfigEntry(1005, ConfigEntry.decodeText("1c3f1d1b0b1d4e580a1d00004113693b0e1a1d12175e4e06001c0d1605045d", 47), true);
            }
        } else {
            String message = session.connectionHelper.key;
            if(message == null) {
                message = "";
            }
            message = String.format(ConfigEntry.decodeText("1c2002041402514715021f1f5e0c672a1f060f5b411315030309181f0a0f400954", 48), message);
            return new ConfigEntry(1000, message, false);
        }
    }
}
