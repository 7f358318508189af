/*
 * Reads Codis pool settings from the ks.properties classpath resource, using fixed defaults for
 * absent numeric keys.
 */
package com.weltetor.apollo.ks.common.kv.codis;

import com.weltetor.apollo.ks.common.Configuration;

import java.io.IOException;

public class FileCodisConfiguration extends Configuration {

    public FileCodisConfiguration() throws IOException {
        super("ks.properties");
    }

    public int getMaxIdle() {
        return getIntValueByKey("max.idle", 10);
    }

    public int getMinIdle() {
        return getIntValueByKey("min.idle", 5);
    }

    public int getMaxTotal() {
        return getIntValueByKey("max.total", 50);
    }

    public int getMaxWaitMillis() {
        // Default is 600000 ms, ten minutes.
        return getIntValueByKey("max.wait.millis", 10 * 60 * 1000);
    }

    public int getZkConnectionTimeout() {
        // Default is 3000 ms.
        return getIntValueByKey("zk.connect.timeout", 3 * 1000);
    }

    public String getZkAddress() {
        // Gives an empty string, not null, when zk.address is absent, which
        // JedisResourcePoolCreater.create() checks for.
        return getValueByKey("zk.address");
    }

    public String getProxyNodePath() {
        return getValueByKey("zk.proxy.node.path");
    }
}
