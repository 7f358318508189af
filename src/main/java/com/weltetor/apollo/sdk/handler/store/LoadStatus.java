/*
 * Holds when an entry was stored, in epoch milliseconds, and the version stored with it; only the
 * constructor sets them.
 */
package com.weltetor.apollo.sdk.handler.store;

public class LoadStatus {
    private long lastLoadTime;
    private long lastLoadVersion;

    public LoadStatus(long lastLoadTime, long lastLoadVersion) {
        this.lastLoadTime = lastLoadTime;
        this.lastLoadVersion = lastLoadVersion;
    }

    public long getLastLoadTime() {
        return lastLoadTime;
    }

    public long getLastLoadVersion() {
        return lastLoadVersion;
    }
}
