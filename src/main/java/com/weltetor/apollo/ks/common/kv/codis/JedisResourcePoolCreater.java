/*
 * Builds RoundRobinJedisPool instances from either a CodisConfiguration or the file-based
 * FileCodisConfiguration. Both paths set the same pool limits and connection tests, then point the
 * pool at the ZooKeeper address and proxy node path; only the CodisConfiguration path also sets
 * connection and socket timeouts.
 */
package com.weltetor.apollo.ks.common.kv.codis;

import com.wandoulabs.jodis.JedisResourcePool;
import com.wandoulabs.jodis.RoundRobinJedisPool;

import java.io.IOException;

import redis.clients.jedis.JedisPoolConfig;

public class JedisResourcePoolCreater {

    public static JedisResourcePool create() throws IOException {
        FileCodisConfiguration configuration = new FileCodisConfiguration();
        String zkAddress = configuration.getZkAddress();

        // FileCodisConfiguration returns an empty string for a missing key, so an absent
        // zk.address is caught here rather than passed on.
        if (zkAddress.isEmpty()) {
            throw new IllegalArgumentException("Codis zk address is empty.");
        }

        // configuration is statically a FileCodisConfiguration, which does not extend
        // CodisConfiguration, so this calls the FileCodisConfiguration overload.
        return create(configuration);
    }

    public static JedisResourcePool create(CodisConfiguration configuration) {
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        jedisPoolConfig.setMaxTotal(configuration.getMaxPoolSize());
        jedisPoolConfig.setMinIdle(configuration.getMinPoolIdleConnection());
        jedisPoolConfig.setMaxIdle(configuration.getMaxPoolIdleConnection());
        jedisPoolConfig.setMaxWaitMillis(configuration.getMaxWaitConnectionTimeMS());
        // Each connection is validated when created, when borrowed and when returned, so broken
        // connections are dropped from the pool instead of handed out.
        jedisPoolConfig.setTestOnBorrow(true);
        jedisPoolConfig.setTestOnCreate(true);
        jedisPoolConfig.setTestOnReturn(true);

        return RoundRobinJedisPool.create()
                .poolConfig(jedisPoolConfig)
                .curatorClient(configuration.getZkAddress(), configuration.getZkConnectTimeoutMS())
                .zkProxyDir(configuration.getProxyNodePath())
                .connectionTimeoutMs(configuration.getConnectionTimeoutMs())
                .soTimeoutMs(configuration.getSoTimeoutMs())
                .build();
    }

    public static JedisResourcePool create(FileCodisConfiguration configuration) {
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();

        jedisPoolConfig.setMaxTotal(configuration.getMaxTotal());
        jedisPoolConfig.setMinIdle(configuration.getMinIdle());
        jedisPoolConfig.setMaxIdle(configuration.getMaxIdle());
        jedisPoolConfig.setMaxWaitMillis(configuration.getMaxWaitMillis());
        jedisPoolConfig.setTestOnBorrow(true);
        jedisPoolConfig.setTestOnCreate(true);
        jedisPoolConfig.setTestOnReturn(true);

        // Connection and socket timeouts are left to the pool builder's defaults here.
        return RoundRobinJedisPool.create()
                .poolConfig(jedisPoolConfig)
                .curatorClient(configuration.getZkAddress(), configuration.getZkConnectionTimeout())
                .zkProxyDir(configuration.getProxyNodePath())
                .build();
    }
}
