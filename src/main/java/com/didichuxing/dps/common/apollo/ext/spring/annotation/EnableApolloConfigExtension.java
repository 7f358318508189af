package com.didichuxing.dps.common.apollo.ext.spring.annotation;

import com.didichuxing.dps.common.apollo.ext.spring.ApolloConfigExtRegistrar;
import com.weltetor.apollo.sdk.spring.anotation.EnableApolloConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * apollo注入
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@Documented
@EnableApolloConfig
@Import(ApolloConfigExtRegistrar.class)
public @interface EnableApolloConfigExtension {

}
