/*
 * Base type for a user group: an id, a type string, a modification time and a flag saying whether
 * members are held in encrypted form. All four fields are set once by a constructor and never
 * change, and subclasses decide membership through contains and size.
 */
package com.weltetor.apollo.engine.model.meta;

public abstract class UserGroup {

    protected final String id;
    protected final String type;
    protected final long lastModifyTime;
    protected final boolean isEncrypted;

    /**
     * This form leaves isEncrypted false, so contains compares user ids as given.
     */
    protected UserGroup(String id, String type, long lastModifyTime) {
        this.id = id;
        this.type = type;
        this.lastModifyTime = lastModifyTime;
        this.isEncrypted = false;
    }

    protected UserGroup(String id, String type, long lastModifyTime, boolean isEncrypted) {
        this.id = id;
        this.type = type;
        this.lastModifyTime = lastModifyTime;
        this.isEncrypted = isEncrypted;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public abstract boolean contains(String userId);

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public abstract int size();

    @Override
    public String toString() {
        return "InMemoryUserGroup{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", lastModifyTime=" + lastModifyTime +
                '}';
    }
}
