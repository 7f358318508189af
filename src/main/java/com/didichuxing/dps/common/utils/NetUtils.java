/*
 * Looks up this machine's host name once, when the class loads, and returns the cached value on
 * every call.
 */
package com.didichuxing.dps.common.utils;

import java.net.InetAddress;

/**
 * Network helpers.
 */
public abstract class NetUtils {

    private static final String LOCAL_HOST = lookupLocalHost();

    /**
     * Name of this host, looked up once.
     */
    public static String getLocalHost() {
        return LOCAL_HOST;
    }

    private static String lookupLocalHost() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            // If the lookup throws, the loopback address's host name is used instead.
            return InetAddress.getLoopbackAddress().getHostName();
        }
    }
}
