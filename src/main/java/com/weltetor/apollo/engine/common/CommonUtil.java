/*
 * Small static helpers: an MD5 hex digest of a byte array through Guava, and joining a list, set
 * or any collection of strings into one string with a single-character separator through Commons
 * Lang.
 */
package com.weltetor.apollo.engine.common;

import com.google.common.hash.Hashing;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class CommonUtil {

    /**
     * Returns the lowercase hex form of the 128-bit digest, so the result is always 32 characters.
     */
    public static String md5(byte[] bytes) {
        return Hashing.md5().hashBytes(bytes).toString();
    }

    public static String listToString(List<String> values, char separator) {
        return StringUtils.join(values.toArray(), separator);
    }

    /**
     * The joined order is the set's own iteration order, so a HashSet gives no fixed order.
     */
    public static String setToString(Set<String> values, char separator) {
        return StringUtils.join(values.toArray(), separator);
    }

    public static String collectionToString(Collection<String> values, char separator) {
        return StringUtils.join(values, separator);
    }
}
