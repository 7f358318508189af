/*
 * Record of one toggle evaluation: the toggle name, the allow decision, the test key, the user
 * properties and the latency. It is filled through the nested Builder and passed to
 * Reporter.reportAccessLog. It has no public setters, so only the Builder can set its fields.
 */
package com.weltetor.apollo.sdk.handler;

import java.util.Map;

public class AccessLog {
    // toggle
    private String toggleName;
    private boolean allow;
    private String testKey;
    private Map<String, String> userProperties;

    private long latency;


    public String getToggleName() {
        return toggleName;
    }

    public boolean isAllow() {
        return allow;
    }

    public String getTestKey() {
        return testKey;
    }

    public Map<String, String> getUserProperties() {
        return userProperties;
    }

    public long getLatency() {
        return latency;
    }

    // builder class
    public static class Builder {
        /**
         * Each builder writes straight into this one instance. build returns the same object every
         * time, and a setter called after build still changes it.
         */
        private AccessLog accessLog = new AccessLog();

        public Builder toggleName(String toggleName) {
            accessLog.toggleName = toggleName;
            return this;
        }

        public Builder allow(boolean allow) {
            accessLog.allow = allow;
            return this;
        }

        public Builder testKey(String testKey) {
            accessLog.testKey = testKey;
            return this;
        }

        /**
         * The map is stored by reference, so later changes to the caller's map show through
         * getUserProperties.
         */
        public Builder userProperties(Map<String, String> userProperties) {
            accessLog.userProperties = userProperties;
            return this;
        }

        public Builder latency(long latency) {
            accessLog.latency = latency;
            return this;
        }

        public AccessLog build() {
            return accessLog;
        }
    }

}
