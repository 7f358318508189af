/*
 * Static argument guards that throw IllegalArgumentException with the caller's message when a
 * value is null, a string is null or empty, or a collection or array is null or has no elements.
 * The one-argument notNull supplies a fixed message.
 */
package com.didichuxing.dps.common.lang;

import java.util.Collection;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Argument checks; a failed check throws IllegalArgumentException with the given message.
 */
public abstract class Assert {

    public static void notNull(Object object) {
        notNull(object, "argument must not be null");
    }

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void hasLength(String text, String message) {
        // Whitespace-only text passes, because only null and length zero count as empty.
        if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notEmpty(Collection<?> collection, String message) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notEmpty(Object[] array, String message) {
        if (ArrayUtils.isEmpty(array)) {
            throw new IllegalArgumentException(message);
        }
    }
}
