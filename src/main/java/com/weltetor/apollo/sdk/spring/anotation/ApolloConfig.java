/*
 * Runtime-retained field marker read by ApolloConfigProcessor; a blank key makes it inject the
 * whole namespace and config, otherwise only that single key.
 */
package com.weltetor.apollo.sdk.spring.anotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
@Documented
public @interface ApolloConfig {

    String namespace() default "";

    String config() default "";

    String key() default "";

}
