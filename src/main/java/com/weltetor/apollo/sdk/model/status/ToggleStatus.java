/*
 * Immutable pair of a toggle name and its last-modify time as a long, both fixed in the
 * constructor and only read afterwards.
 */
package com.weltetor.apollo.sdk.model.status;

public final class ToggleStatus {

    private final String name;

    private final long lastModifyTime;

    public ToggleStatus(String name, long lastModifyTime) {
        this.name = name;
        this.lastModifyTime = lastModifyTime;
    }

    public String getName() {
        return name;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

}
