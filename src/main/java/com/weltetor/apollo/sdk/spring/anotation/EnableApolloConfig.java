/*
 * Type-level switch that imports ApolloConfigRegistrar, which reads namespace and config and
 * registers the Apollo Spring processors; key is declared but the registrar ignores it.
 */
package com.weltetor.apollo.sdk.spring.anotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
@Documented
@Import(ApolloConfigRegistrar.class)
public @interface EnableApolloConfig {

    String namespace() default "";

    String config() default "";

    String key() default "";
}
