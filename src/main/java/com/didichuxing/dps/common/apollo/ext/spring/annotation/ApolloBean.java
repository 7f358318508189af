package com.didichuxing.dps.common.apollo.ext.spring.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 配置类，注入的bean必须加该注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
@Documented
public @interface ApolloBean {

    /**
     * namespace，根据当前环境变量选择一个默认配置
     */
    ApolloNamespace[] namepaces() default {};

    /**
     * 配置名，默认空，则等于namespace对应的配置名
     */
    String configName() default "";

}
