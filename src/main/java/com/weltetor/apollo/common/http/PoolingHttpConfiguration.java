/*
 * Holds the pool size and four timeouts that the pooling helper hands to HttpClient, and its
 * values are fixed once built. The nested builder starts from a pool size of 2 with every timeout
 * at FOREVER. Callers override any of these by chained calls, and build passes the current values
 * to the constructor.
 */
package com.weltetor.apollo.common.http;

/**
 * Configuration for pooling http client
 * 
 */
public class PoolingHttpConfiguration {
    /**
     * Marker for an unset timeout; the helper passes it unchanged into its request settings, and
     * for the idle timeout any negative value makes the helper evict idle connections every minute
     * instead.
     */
    public final static int FOREVER = -1;

    private int poolSize;
    private int readTimeout;
    private int connectTimeout;
    private int idleTimeout;
    private int waitConnectionFromPoolTimeout;

    public PoolingHttpConfiguration(int maxPoolSize, int readTimeout, int connectTimeout, int idleTimeout,
                                    int waitConnectionFromPoolTimeout) {
        this.poolSize = maxPoolSize;
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        this.idleTimeout = idleTimeout;
        this.waitConnectionFromPoolTimeout = waitConnectionFromPoolTimeout;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout(){
        return connectTimeout;
    }

    public int getIdleTimeout(){
        return idleTimeout;
    }

    public int getWaitConnectionFromPoolTimeout(){
        return waitConnectionFromPoolTimeout;
    }

    public static class Builder {
        /**
         * Default pool size; the helper rejects any size below 1, so a built value of 0 fails only
         * when the helper is constructed, not here.
         */
        private int poolSize = 2;
        private int readTimeout = FOREVER;
        private int connectTimeout = FOREVER;
        private int idleTimeout = FOREVER;
        private int waitConnectionFromPoolTimeout = FOREVER;

        public Builder poolSize(final int maxPoolSize) {
            this.poolSize = maxPoolSize;
            return this;
        }

        public Builder readTimeout(final int maxReadTimeout) {
            this.readTimeout = maxReadTimeout;
            return this;
        }

        public Builder connectTimeout(final int maxConnectTimeout) {
            this.connectTimeout = maxConnectTimeout;
            return this;
        }

        public Builder idleTimeout(final int maxIdleTimeout) {
            this.idleTimeout = maxIdleTimeout;
            return this;
        }

        public Builder waitConnectionFromPoolTimeout(final int timeout) {
            this.waitConnectionFromPoolTimeout = timeout;
            return this;
        }

        public PoolingHttpConfiguration build() {
            return new PoolingHttpConfiguration(poolSize, readTimeout, connectTimeout, idleTimeout,
                    waitConnectionFromPoolTimeout);
        }
    }
}
