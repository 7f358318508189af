package com.didichuxing.dps.common.apollo.ext.spring.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: ApolloValue
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
public @interface ApolloValue {

    /**
     * 所属的配置名称, 若为空, 则使用注解类所在的ConfigName
     */
    String config() default "";

    /**
     * 配置的key
     */
    String key() default "";
}
