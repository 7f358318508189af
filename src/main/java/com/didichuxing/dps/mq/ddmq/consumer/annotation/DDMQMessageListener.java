/*
 * Marks a DDMQMessageProcessor class as the listener for one topic, optionally in a named consumer
 * group.
 */
package com.didichuxing.dps.mq.ddmq.consumer.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Component
@Documented
public @interface DDMQMessageListener {

    /**
     * DDMQ中订阅主题的名字（和{@link com.garmetro.carrera.consumer.thrift.Context#getTopic()}类似）
     */
    String topic();

    /**
     * DDMQ中订阅主题的分组名字（和{@link com.garmetro.carrera.consumer.thrift.Context#getGroupId()}类似），
     * 为空时由{@linkplain com.didichuxing.dps.mq.ddmq.consumer.DDMQConsumerConfig#getDefaultGroupName()}配置确定
     */
    String groupName() default "";
}
