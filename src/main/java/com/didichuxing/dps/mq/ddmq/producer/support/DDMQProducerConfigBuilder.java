/*
 * Builds a DDMQProducerConfig from either an environment or an explicit proxy server list, plus
 * optional tuning values and registered topics. The static start methods pick the source and
 * return a builder for chained setters. build then resolves the config, applies only the tuning
 * values set above zero and attaches the topic set. startDefault and buildDefault skip the builder
 * and return a config directly.
 */
package com.didichuxing.dps.mq.ddmq.producer.support;

import com.didichuxing.dps.common.lang.Assert;
import com.didichuxing.dps.common.support.context.EnvironmentEnum;
import com.didichuxing.dps.mq.common.exception.DDMQConfigException;
import com.didichuxing.dps.mq.ddmq.common.DDMQSupport;
import com.didichuxing.dps.mq.ddmq.producer.DDMQProducerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class DDMQProducerConfigBuilder implements DDMQSupport {

    private EnvironmentEnum environmentEnum;
    private List<String> serverList;
    private Set<String> registerTopicSet = new HashSet<>();
    /**
     * Zero, the default in this and the next three fields, means unset: build leaves the config's
     * own value in place.
     */
    private long serverTimeout;
    private long clientTimeout;
    private int clientRetry;
    private int poolSize;

    public static DDMQProducerConfigBuilder start(EnvironmentEnum environmentEnum) {
        Assert.notNull(environmentEnum);
        return new DDMQProducerConfigBuilder(environmentEnum);
    }

    public static DDMQProducerConfigBuilder start(String... servers) {
        Assert.notEmpty(servers, "servers should not be empty");
        // Copies the varargs into a new ArrayList, so later writes to the caller's array do not
        // reach the config.
        return new DDMQProducerConfigBuilder(new ArrayList<>(Arrays.asList(servers)));
    }

    public static DDMQProducerConfig startDefault(EnvironmentEnum environmentEnum) {
        Assert.notNull(environmentEnum);
        // No topics here: they go to DDMQProducerBuilder or the DDMQProducer constructor, so build's
        // topic check is not run.
        return new DDMQProducerConfig(DDMQSupport.calDDMQEnv(environmentEnum));
    }

    /**
     * Unlike build, this returns a config with only the proxy list set, with no topics and no
     * tuning values.
     */
    public static DDMQProducerConfig buildDefault(String... servers) {
        Assert.notEmpty(servers, "servers should not be empty");
        DDMQProducerConfig config = new DDMQProducerConfig();
        config.setCarreraProxyList(new ArrayList<>(Arrays.asList(servers)));
        return config;
    }

    public DDMQProducerConfigBuilder() {
    }

    public DDMQProducerConfigBuilder(EnvironmentEnum environmentEnum) {
        this.environmentEnum = environmentEnum;
    }

    public DDMQProducerConfigBuilder(List<String> serverList) {
        this.serverList = serverList;
    }

    public DDMQProducerConfigBuilder serverTimeout(long serverTimeout) {
        this.serverTimeout = serverTimeout;
        return this;
    }

    public DDMQProducerConfigBuilder clientTimeout(long clientTimeout) {
        this.clientTimeout = clientTimeout;
        return this;
    }

    public DDMQProducerConfigBuilder clientRetry(int clientRetry) {
        this.clientRetry = clientRetry;
        return this;
    }

    public DDMQProducerConfigBuilder poolSize(int poolSize) {
        this.poolSize = poolSize;
        return this;
    }

    public DDMQProducerConfigBuilder registerTopic(String topic) {
        if (StringUtils.isBlank(topic)) {
            return this;
        }
        registerTopicSet.add(topic);

        return this;
    }

    /**
     * Array elements are added without the blank check that registerTopic applies.
     */
    public DDMQProducerConfigBuilder registerTopics(String... topics) {
        if (ArrayUtils.isEmpty(topics)) {
            return this;
        }
        registerTopicSet.addAll(Arrays.asList(topics));
        return this;
    }

    public DDMQProducerConfig build() {
        DDMQProducerConfig config = null;
        // An environment other than NONE wins even when a server list is also present. A null or
        // NONE environment falls through to the server list.
        if (environmentEnum != null && environmentEnum != EnvironmentEnum.NONE) {
            config = new DDMQProducerConfig(getDDMQEnv(environmentEnum));
        } else if (CollectionUtils.isNotEmpty(serverList)) {
            config = new DDMQProducerConfig();
            config.setCarreraProxyList(serverList);
        }

        if (config == null) {
            throw new DDMQConfigException("require environment or server list");
        }
        // This check runs after the source check, so a builder missing both a source and topics
        // reports the source error.
        if (registerTopicSet.size() == 0) {
            throw new DDMQConfigException("at least one topic require");
        }

        if (serverTimeout > 0) {
            config.setCarreraProxyTimeout(serverTimeout);
        }

        if (clientRetry > 0) {
            config.setCarreraClientRetry(clientRetry);
        }

        // The config takes an int. A timeout above Integer.MAX_VALUE, for example 3,000,000,000,
        // is skipped rather than cut down by the cast.
        if (clientTimeout > 0 && clientTimeout <= Integer.MAX_VALUE) {
            config.setCarreraClientTimeout((int) clientTimeout);
        }

        if (poolSize > 0) {
            config.setCarreraPoolSize(poolSize);
        }

        config.setRegisterTopicSet(registerTopicSet);
        return config;
    }

}
