/*
 * Holds settings for building a Codis connection pool: pool sizes, wait and timeout values in
 * milliseconds, the ZooKeeper address and the proxy node path. Instances are filled through the
 * nested Builder, and JedisResourcePoolCreater.create(CodisConfiguration) reads each getter into
 * the pool and client setup.
 */
package com.weltetor.apollo.ks.common.kv.codis;

public class CodisConfiguration {

    /**
     * Defaults for the pool: at most 10 and at least 5 idle connections and 50 in total, as mapped
     * by JedisResourcePoolCreater.
     */
    private int maxPoolIdleConnection = 10;
    private int minPoolIdleConnection = 5;
    private int maxPoolSize = 50;
    /**
     * Passed to setMaxWaitMillis; 100000 ms is 100 seconds.
     */
    private int maxWaitConnectionTimeMS = 100000;
    private int zkConnectTimeoutMS = 20000;
    /**
     * Passed to the pool builder's connectionTimeoutMs and soTimeoutMs.
     */
    private int connectionTimeoutMs = 100;
    private int soTimeoutMs = 100;
    /**
     * No default: both stay null unless set through the Builder.
     */
    private String zkAddress;
    private String proxyNodePath;

    public int getMaxPoolIdleConnection() {
        return maxPoolIdleConnection;
    }

    public int getMinPoolIdleConnection() {
        return minPoolIdleConnection;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public int getMaxWaitConnectionTimeMS() {
        return maxWaitConnectionTimeMS;
    }

    public int getZkConnectTimeoutMS() {
        return zkConnectTimeoutMS;
    }

    public String getZkAddress() {
        return zkAddress;
    }

    public String getProxyNodePath() {
        return proxyNodePath;
    }

    public int getConnectionTimeoutMs() {
        return connectionTimeoutMs;
    }

    public int getSoTimeoutMs() {
        return soTimeoutMs;
    }

    public static class Builder {

        /**
         * One instance per builder; each setter writes straight into it.
         */
        private final CodisConfiguration configuration = new CodisConfiguration();

        public Builder maxPoolIdleConnection(int maxPoolIdleConnection) {
            configuration.maxPoolIdleConnection = maxPoolIdleConnection;
            return this;
        }

        public Builder minPoolIdleConnection(int minPoolIdleConnection) {
            configuration.minPoolIdleConnection = minPoolIdleConnection;
            return this;
        }

        public Builder maxPoolSize(int maxPoolSize) {
            configuration.maxPoolSize = maxPoolSize;
            return this;
        }

        public Builder maxWaitConnectionTimeMS(int maxWaitConnectionTimeMS) {
            configuration.maxWaitConnectionTimeMS = maxWaitConnectionTimeMS;
            return this;
        }

        public Builder zkConnectTimeoutMS(int zkConnectTimeoutMS) {
            configuration.zkConnectTimeoutMS = zkConnectTimeoutMS;
            return this;
        }

        public Builder zkAddress(String zkAddress) {
            configuration.zkAddress = zkAddress;
            return this;
        }

        public Builder proxyNodePath(String proxyNodePath) {
            configuration.proxyNodePath = proxyNodePath;
            return this;
        }

        public Builder connectionTimeoutMs(int connectionTimeoutMs) {
            configuration.connectionTimeoutMs = connectionTimeoutMs;
            return this;
        }

        public Builder soTimeoutMs(int soTimeoutMs) {
            configuration.soTimeoutMs = soTimeoutMs;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setter calls made after build also
         * change the returned configuration, and a second build returns the same object.
         */
        public CodisConfiguration build() {
            return configuration;
        }
    }

}
