package com.didichuxing.dps.common.apollo.ext.spring.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * namespace的容器
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface ApolloNamespaces {
    
    /**
     * 多个namespace时使用
     */
    ApolloNamespace[] value();
}
