/*
 * Records where a config value comes from and which field of which bean instance receives it, then
 * writes new values into that field by reflection. Only the target field's contents change after
 * construction.
 */
package com.weltetor.apollo.sdk.spring.property;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;

/**
 * One bean field fed from an Apollo config: the whole config when key is null, else one key of it.
 */
public class ApolloConfigValue {

    private final String namespace;
    private final String config;
    private final String key;
    private final Object bean;
    private final String beanName;
    private final Field field;

    public ApolloConfigValue(String namespace, String config, Object bean, String beanName, Field field) {
        this(namespace, config, null, bean, beanName, field);
    }

    public ApolloConfigValue(String namespace, String config, String key, Object bean, String beanName, Field field) {
        this.namespace = namespace;
        this.config = config;
        this.key = key;
        this.bean = bean;
        this.beanName = beanName;
        this.field = field;
    }

    public String getKey() {
        return key;
    }

    public Field getField() {
        return field;
    }

    public void updateField(Object newValue) {
        // Access is forced on every update so private fields can be written. The value goes to the
        // stored bean instance, and a value of an incompatible type makes the reflection call
        // throw IllegalArgumentException.
        ReflectionUtils.makeAccessible(field);
        ReflectionUtils.setField(field, bean, newValue);
    }

    @Override
    public String toString() {
        // The bean is shown by beanName rather than by the bean itself, so this never calls the
        // bean's own toString.
        return "ApolloConfigValue{namespace=" + namespace + ", config=" + config + ", key=" + key
                + ", bean=" + beanName + ", field=" + field.getName() + "}";
    }
}
