/*
 * Converts configuration text into field values: parseValue yields a primitive, the String itself
 * or a fastjson-parsed object, and getFieldGeneric builds the generic type that parseValue can
 * pass to fastjson.
 */
package com.didichuxing.dps.common.apollo.ext.utils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class ObjectHelper {

    public static Object parseValue(String value, Class<?> type, Type genericType) {
        if (value == null) {
            return null;
        }

        // Primitives use the wrapper parse methods, so "42" for int gives 42 and "abc" throws
        // NumberFormatException.
        if (type.isPrimitive()) {
            if (int.class.equals(type)) {
                return Integer.parseInt(value);
            } else if (boolean.class.equals(type)) {
                return Boolean.parseBoolean(value);
            } else if (long.class.equals(type)) {
                return Long.parseLong(value);
            } else if (double.class.equals(type)) {
                return Double.parseDouble(value);
            } else if (float.class.equals(type)) {
                return Float.parseFloat(value);
            } else if (byte.class.equals(type)) {
                return Byte.parseByte(value);
            } else if (short.class.equals(type)) {
                return Short.parseShort(value);
            } else if (char.class.equals(type)) {
                char[] array = value.toCharArray();
                // Only the first character is kept; an empty string yields null.
                return array.length > 0 ? array[0] : null;
            }

            return null;
        } else {
            if (String.class.isAssignableFrom(type)) {
                return value;
            }

            if (genericType != null) {
                return JSON.parseObject(value, genericType);
            } else {
                return JSON.parseObject(value, type);
            }
        }
    }

    public static Type getFieldGeneric(Field field) {
        try {
            // A null target works only for static fields; instance or inaccessible fields throw,
            // and the outer catch then returns null.
            Object value = field.get(null);
            Class type = field.getType();
            if (type.isPrimitive()) {
                return null;
            }

            Class clz = value == null ? field.getType() : value.getClass();
            // Anonymous subclasses are stepped up to their nearest named superclass.
            while (clz.isAnonymousClass()) {
                clz = clz.getSuperclass();
            }

            Type rawType = clz;
            Type genericType = field.getGenericType();
            try {
                // A static Map<String, Integer> holding a HashMap yields a TypeReference of
                // HashMap with String and Integer; non-parameterized types fail this cast and are
                // returned as is.
                ParameterizedType parameterizedType = (ParameterizedType) genericType;
                return new TypeReference(rawType, parameterizedType.getActualTypeArguments());
            } catch (ClassCastException ex) {
            }

            return genericType;
        } catch (Exception ex) {
            return null;
        }

    }

    private ObjectHelper() {
    }
}
