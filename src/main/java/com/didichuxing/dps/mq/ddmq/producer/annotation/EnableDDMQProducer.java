package com.didichuxing.dps.mq.ddmq.producer.annotation;

import com.didichuxing.dps.mq.ddmq.producer.spring.DDMQProducerRegistrar;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 开启默认Producer注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(DDMQProducerRegistrar.class)
public @interface EnableDDMQProducer {

}
