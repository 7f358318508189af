package com.didichuxing.dps.common.apollo.ext.spring.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * namespace的描述
 * 
 * profile == null,则表示当前环境所有适用
 * profile != null,则根据当前环境变量进行匹配
 * 
 */
@Repeatable(ApolloNamespaces.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface ApolloNamespace {
    
    /**
     * 配置名字
     */
    String value();
    
    /**
     * 适用的环境变量
     * > 匹配的优先级：namespace-profile > namespace
     * > 完全等于 > 范围
     */
    String[] profile() default {};
    
}
