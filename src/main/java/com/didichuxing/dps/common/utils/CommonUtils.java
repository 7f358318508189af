package com.didichuxing.dps.common.utils;

import java.net.InetAddress;
import java.util.UUID;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.helpers.MessageFormatter;

/**
 * Common helpers for strings, ids and the local address.
 */
public abstract class CommonUtils {

    private static final String LOCAL_HOST_IP = lookupLocalHostIp();

    /**
     * Fills "{}" placeholders in order, e.g. ("a={}", 1) gives "a=1"; a format without "{}" is
     * taken as a {@link String#format} pattern, e.g. ("%2$s-%1$s", "a", "b") gives "b-a". Without
     * arguments the format is returned as it is.
     */
    public static String formatString(String format, Object... args) {
        if (format == null || ArrayUtils.isEmpty(args)) {
            return format;
        }
        if (format.contains("{}")) {
            return MessageFormatter.arrayFormat(format, args).getMessage();
        }
        return String.format(format, args);
    }

    /**
     * A random UUID without dashes.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Cuts a string longer than maxLength to its first maxLength characters followed by "...".
     */
    public static String shorten(String str, int maxLength) {
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength) + "...";
    }

    public static String getLocalHostIp() {
        return LOCAL_HOST_IP;
    }

    private static String lookupLocalHostIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
