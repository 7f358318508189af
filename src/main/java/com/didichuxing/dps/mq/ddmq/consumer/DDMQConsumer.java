/*
 * Thin subclass of CarreraConsumer whose only constructor passes the extended DDMQConsumerConfig
 * straight to the parent.
 */
package com.didichuxing.dps.mq.ddmq.consumer;

import com.garmetro.carrera.consumer.thrift.client.CarreraConsumer;

/**
 * 本工程只作为对{@link CarreraConsumer}的简单包装和基于Spring注册机制的扩展
 */
public class DDMQConsumer extends CarreraConsumer {

    public DDMQConsumer(DDMQConsumerConfig config) {
        super(config);
    }
}
