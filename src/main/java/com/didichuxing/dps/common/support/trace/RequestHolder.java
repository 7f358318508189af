/*
 * Keeps the current request's path, user and level in thread-local slots, so each thread sees only
 * what it set itself. Values do not pass to other threads on their own; TraceContext.create
 * snapshots them for that.
 */
package com.didichuxing.dps.common.support.trace;

import com.didichuxing.dps.common.support.context.RequestLevelEnum;

/**
 * Per-thread facts of the current request: its path, user and level. Read through {@link Traces}.
 */
public class RequestHolder {

    private static final ThreadLocal<String> path = new ThreadLocal<>();
    private static final ThreadLocal<DidiUser> user = new ThreadLocal<>();
    private static final ThreadLocal<RequestLevelEnum> level = new ThreadLocal<>();

    public static String getPath() {
        return path.get();
    }

    public static void setPath(String value) {
        path.set(value);
    }

    public static DidiUser getUser() {
        return user.get();
    }

    public static void setUser(DidiUser value) {
        user.set(value);
    }

    public static RequestLevelEnum getLevel() {
        return level.get();
    }

    public static void setLevel(RequestLevelEnum value) {
        level.set(value);
    }

    /**
     * Call this when a request finishes, or a pooled thread keeps the previous request's values.
     */
    public static void reset() {
        path.remove();
        user.remove();
        level.remove();
    }

    /**
     * The user making the request.
     */
    public static class DidiUser {

        private final String userName;

        /**
         * Instances come only from of, which accepts any name, including null.
         */
        private DidiUser(String userName) {
            this.userName = userName;
        }

        public static DidiUser of(String userName) {
            return new DidiUser(userName);
        }

        public String getUserName() {
            return userName;
        }

        @Override
        public String toString() {
            // The bare user name, which may be null.
            return userName;
        }
    }
}
