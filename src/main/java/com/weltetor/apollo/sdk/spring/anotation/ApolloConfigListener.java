/*
 * Runtime-retained method annotation naming a namespace and a config, each defaulting to an empty
 * string when not given.
 */
package com.weltetor.apollo.sdk.spring.anotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
@Documented
public @interface ApolloConfigListener {

    String namespace() default "";

    String config() default "";

}
