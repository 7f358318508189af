package com.didichuxing.dps.mq.ddmq.consumer.annotation;

import com.didichuxing.dps.mq.ddmq.consumer.spring.DDMQListenerRegistrar;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 本注解需要在Spring扫描到的扫描包路径下存在。
 * 只需要配置到Spring的启动配置类上一个，即可以自动将所有的注解{@link DDMQMessageListener}的DDMQ消费者给找出来并在Spring启动后自动
 * 启动这些消费者。在非Spring环境下，不需要使用本注解，如果有需要可以使用下面的情况：
 * <pre>
 *     DDMQConsumer.startConsume()
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import({DDMQListenerRegistrar.class})
public @interface EnableDDMQListener {

}
