/*
 * Collects a producer config and topic names through chained calls; build then checks that both
 * are present and constructs a DDMQProducer. Topics sit in a HashSet, so duplicates collapse and
 * the list passed to the producer does not keep registration order.
 */
package com.didichuxing.dps.mq.ddmq.producer.support;

import com.didichuxing.dps.mq.common.exception.DDMQProducerException;
import com.didichuxing.dps.mq.ddmq.producer.DDMQProducer;
import com.didichuxing.dps.mq.ddmq.producer.DDMQProducerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class DDMQProducerBuilder {

    private DDMQProducerConfig config;
    private Set<String> registerTopicSet = new HashSet<>();

    public static DDMQProducerBuilder start() {
        return new DDMQProducerBuilder();
    }

    public DDMQProducerBuilder config(DDMQProducerConfig config) {
        this.config = config;
        return this;
    }

    public DDMQProducerBuilder registerTopic(String topic) {
        if (StringUtils.isBlank(topic)) {
            return this;
        }
        registerTopicSet.add(topic);

        return this;
    }

    /**
     * Unlike registerTopic, array elements are not checked for blankness, so an empty string or
     * null inside the array is added as it is.
     */
    public DDMQProducerBuilder registerTopics(String... topics) {
        if (ArrayUtils.isEmpty(topics)) {
            return this;
        }
        registerTopicSet.addAll(Arrays.asList(topics));
        return this;
    }

    /**
     * Throws DDMQProducerException if config was never set or no topic was registered. Calling
     * build twice yields two producers that share the same config object.
     */
    public DDMQProducer build() {
        if (config == null) {
            throw new DDMQProducerException("invalid producer config, config not set");
        }
        if (CollectionUtils.isEmpty(registerTopicSet)) {
            throw new DDMQProducerException("invalid producer config, register topic list is empty");
        }
        return new DDMQProducer(config, new ArrayList<>(registerTopicSet));
    }

}
