package com.didichuxing.dps.common.apollo.ext.spring.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * apollo配置值注入到字段
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
public @interface ApolloValue {

    /**
     * 配置名，默认空，则等于namespace对应的配置名
     */
    String config() default "";

    /**
     * 配置key
     */
    String key() default "";

    /**
     * 配置描述信息
     */
    String desc() default "";
}
