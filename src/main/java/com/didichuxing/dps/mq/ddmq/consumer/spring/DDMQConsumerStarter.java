/*
 * Starts consuming for every listener held by DDMQListenerManager once the Spring context has
 * refreshed, so the listeners registered by the post processor during bean creation are all
 * present before any consumer runs. Startup is skipped when no DDMQConsumerConfig bean exists.
 */
package com.didichuxing.dps.mq.ddmq.consumer.spring;

import com.didichuxing.dps.common.support.log.SimpleLogs;
import com.didichuxing.dps.mq.ddmq.consumer.DDMQConsumerConfig;
import com.didichuxing.dps.mq.ddmq.consumer.core.DDMQListenerManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class DDMQConsumerStarter implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DDMQConsumerStarter.class);

    @Autowired(required = false)
    private DDMQConsumerConfig consumerConfig;

    /**
     * Unlike consumerConfig, this injection is required, so a context without a
     * DDMQListenerManager bean fails to start.
     */
    @Autowired
    private DDMQListenerManager ddmqListenerManager;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent applicationContextEvent) {
        SimpleLogs.info(LOGGER, "ddmq consumer initializing...");
        // consumerConfig is optional. Without a DDMQConsumerConfig bean no consumer is started,
        // even though the post processor has already registered the annotated listeners.
        if (consumerConfig == null) {
            SimpleLogs.info(LOGGER, "ddmq consumer not config, consumer disable");
            return;
        }
        // Spring delivers every ContextRefreshedEvent here, so a context refreshed more than once
        // reaches this call again.
        ddmqListenerManager.startConsumeAll();
        SimpleLogs.info(LOGGER, "ddmq consumer all start now");
    }
}
