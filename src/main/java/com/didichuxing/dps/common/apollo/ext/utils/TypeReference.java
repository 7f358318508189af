package com.didichuxing.dps.common.apollo.ext.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A parameterized type built at runtime from a raw type and its type arguments, e.g. ArrayList
 * with String gives ArrayList&lt;String&gt;, so a config value parses into the field's element type.
 */
public class TypeReference implements ParameterizedType {

    private final Type rawType;
    private final Type[] actualTypeArguments;

    public TypeReference(Type rawType, Type[] actualTypeArguments) {
        this.rawType = rawType;
        this.actualTypeArguments = actualTypeArguments;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return actualTypeArguments;
    }

    @Override
    public Type getRawType() {
        return rawType;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
