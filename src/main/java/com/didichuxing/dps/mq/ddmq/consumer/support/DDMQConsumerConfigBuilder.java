/*
 * Fluent builder that records consumer settings and converts them into a DDMQConsumerConfig.
 * Callers obtain it through start, chain setters, then call build. Each setter only stores a
 * value, and build copies a value into the config only when it is positive or non-blank, so zero
 * or unset values leave the config's own defaults. buildFromDefaultConfig instead copies an
 * existing config under another group id.
 */
package com.didichuxing.dps.mq.ddmq.consumer.support;

import com.didichuxing.dps.common.lang.Assert;
import com.didichuxing.dps.common.support.context.EnvironmentEnum;
import com.didichuxing.dps.mq.ddmq.common.DDMQSupport;
import com.didichuxing.dps.mq.ddmq.consumer.DDMQConsumerConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

public class DDMQConsumerConfigBuilder implements DDMQSupport {

    /**
     * Group id passed to the config constructor when no default group name was given.
     */
    public static final String UNSET_GROUP_NAME = "#";

    private EnvironmentEnum environmentEnum;

    private int retryInterval = DDMQConsumerConfig.RETRY_INTERVAL;

    private int maxBatchSize = DDMQConsumerConfig.MAX_BATCH_SIZE;

    private Map<String, Integer> specialTopicThreadMap = new HashMap<>();

    private String defaultGroupName;

    /**
     * Zero unless set, and build treats zero as unset.
     */
    private int workerThreadCount;

    private String groupName;

    public DDMQConsumerConfigBuilder() {
    }

    public DDMQConsumerConfigBuilder(EnvironmentEnum environmentEnum) {
        this.environmentEnum = environmentEnum;
    }

    public static DDMQConsumerConfigBuilder start(EnvironmentEnum environmentEnum) {
        Assert.notNull(environmentEnum);
        return new DDMQConsumerConfigBuilder(environmentEnum);
    }

    public static DDMQConsumerConfig buildFromDefaultConfig(String groupName, DDMQConsumerConfig defaultConfig) {
        Assert.notNull(defaultConfig, "defaultConfig needed");
        // The constructor gets the source's group id and derived env. copyProperties then
        // overwrites the matching properties, and the group id is replaced last so the copy does
        // not keep the source's.
        DDMQConsumerConfig newOne = new DDMQConsumerConfig(defaultConfig.getGroupId(),
                DDMQSupport.calDDMQEnv(defaultConfig.getEnvironmentEnum()));
        BeanUtils.copyProperties(defaultConfig, newOne);
        newOne.setGroupId(groupName);
        return newOne;
    }

    public DDMQConsumerConfigBuilder retryInterval(int val) {
        this.retryInterval = val;
        return this;
    }

    public DDMQConsumerConfigBuilder maxBatchSize(int val) {
        this.maxBatchSize = val;
        return this;
    }

    public DDMQConsumerConfigBuilder customTopicThreadCount(String topicName, int threadCount) {
        Assert.notNull(topicName);
        // putIfAbsent keeps the first count given for a topic; a later call with the same topic
        // name is ignored.
        this.specialTopicThreadMap.putIfAbsent(topicName, threadCount);
        return this;
    }

    public DDMQConsumerConfigBuilder defaultGroupName(String groupName) {
        this.defaultGroupName = groupName;
        return this;
    }

    public DDMQConsumerConfigBuilder groupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public DDMQConsumerConfigBuilder workerThreadCount(int workerThreadCount) {
        this.workerThreadCount = workerThreadCount;
        return this;
    }

    public DDMQConsumerConfig build() {
        // The initial group id is the default group name, or the placeholder when that name is
        // null; a non-blank groupName replaces it further down.
        DDMQConsumerConfig consumerConfig = new DDMQConsumerConfig(
                Optional.ofNullable(this.defaultGroupName).orElse(UNSET_GROUP_NAME),
                getDDMQEnv(this.environmentEnum));
        consumerConfig.setEnvironmentEnum(this.environmentEnum);
        // A non-positive value keeps the config's own setting, e.g. retryInterval(0) does not set
        // 0.
        if (this.retryInterval > 0) {
            consumerConfig.setRetryInterval(this.retryInterval);
        }
        if (this.maxBatchSize > 0) {
            consumerConfig.setMaxBatchSize(this.maxBatchSize);
        }
        if (!this.specialTopicThreadMap.isEmpty()) {
            consumerConfig.setExtraThreadMap(this.specialTopicThreadMap);
        }
        if (StringUtils.isNotBlank(this.defaultGroupName)) {
            consumerConfig.setDefaultGroupName(this.defaultGroupName);
        }
        if (StringUtils.isNotBlank(this.groupName)) {
            // For example, defaultGroupName("a") with groupName("b") gives group id "b" and
            // default group name "a".
            consumerConfig.setGroupId(this.groupName);
        }
        if (this.workerThreadCount > 0) {
            consumerConfig.setWorkerThreadCount(this.workerThreadCount);
        }
        return consumerConfig;
    }

    public EnvironmentEnum getEnvironmentEnum() {
        return environmentEnum;
    }

    public void setEnvironmentEnum(EnvironmentEnum environmentEnum) {
        this.environmentEnum = environmentEnum;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }
}
