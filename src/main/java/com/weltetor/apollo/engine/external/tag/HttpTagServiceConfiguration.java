/*
 * Settings for the tag service client: connection pool size, four millisecond timeouts defaulting
 * to 1000, the server address, two request paths and the list of first-order tag ids. Values are
 * set only through the nested Builder, which writes into one instance and returns that same
 * instance from build. Calling setters on the Builder afterwards therefore also changes a
 * configuration already handed out.
 */
package com.weltetor.apollo.engine.external.tag;

import org.apache.commons.lang.StringUtils;

public class HttpTagServiceConfiguration {

    private final static int ONE_SECOND_IN_MS = 1000;
    /**
     * These defaults apply to any field the Builder never sets; the address and both paths stay
     * null.
     */
    private int poolSize = 1;
    private int waitConnectionTimeoutMS = ONE_SECOND_IN_MS;
    private int connectTimeoutMS = ONE_SECOND_IN_MS;
    private int readTimeoutMS = ONE_SECOND_IN_MS;
    private int connectionIdleTimeoutMS = ONE_SECOND_IN_MS;
    private String tagServerVIP;
    private String integrateURI;
    private String firstOrderURI;
    private String[] firstOrderTagIdArr;

    /**
     * An empty array lets loops over the first-order ids run without a null check.
     */
    public HttpTagServiceConfiguration() {
        firstOrderTagIdArr = new String[0];
    }

    public int getPoolSize() {
        return poolSize;
    }

    public int getWaitConnectionTimeoutMS() {
        return waitConnectionTimeoutMS;
    }

    public int getConnectTimeoutMS() {
        return connectTimeoutMS;
    }

    public int getReadTimeoutMS() {
        return readTimeoutMS;
    }

    public int getConnectionIdleTimeoutMS() {
        return connectionIdleTimeoutMS;
    }

    public String getTagServerVIP() {
        return tagServerVIP;
    }

    public String getIntegrateURI() {
        return integrateURI;
    }

    public String getFirstOrderURI() {
        return firstOrderURI;
    }

    public String[] getFirstOrderTagIdArr() {
        return firstOrderTagIdArr;
    }

    public static class Builder {
        private HttpTagServiceConfiguration configuration;

        public Builder() {
            this.configuration = new HttpTagServiceConfiguration();
        }

        public Builder poolSize(int poolSize) {
            this.configuration.poolSize = poolSize;
            return this;
        }

        public Builder waitConnectionTimeoutMS(int waitConnectionTimeoutMS) {
            this.configuration.waitConnectionTimeoutMS = waitConnectionTimeoutMS;
            return this;
        }

        public Builder connectTimeoutMS(int connectTimeoutMS) {
            this.configuration.connectTimeoutMS = connectTimeoutMS;
            return this;
        }

        public Builder readTimeoutMS(int readTimeoutMS) {
            this.configuration.readTimeoutMS = readTimeoutMS;
            return this;
        }

        public Builder connectionIdleTimeoutMS(int connectionIdleTimeoutMS) {
            this.configuration.connectionIdleTimeoutMS = connectionIdleTimeoutMS;
            return this;
        }

        public Builder tagServerVIP(String vip) {
            this.configuration.tagServerVIP = vip;
            return this;
        }

        public Builder integrateURI(String integrateURI) {
            this.configuration.integrateURI = integrateURI;
            return this;
        }

        public Builder firstOrderURI(String firstOrderURI) {
            this.configuration.firstOrderURI = firstOrderURI;
            return this;
        }

        /**
         * Splits on ";" without trimming, so "a;b" gives [a, b] and "a; b" gives [a, " b"].
         * String.split drops trailing empty parts, and blank or null input keeps the current
         * array.
         */
        public Builder firstOrderTagIds(String firstOrderTagIdsStr) {
            if (StringUtils.isNotBlank(firstOrderTagIdsStr)) {
                this.configuration.firstOrderTagIdArr = firstOrderTagIdsStr.split(";");
            }
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy.
         */
        public HttpTagServiceConfiguration build() {
            return this.configuration;
        }
    }
}
