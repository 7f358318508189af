/*
 * Shared values for the SDK: Apollo reads the default store path, the local agent's UDP endpoint
 * and timeout, the sampler frequencies and the README link from here.
 */
package com.weltetor.apollo.sdk;

public class Constants {

    /**
     * 默认存储路径
     */
    public static final String DEFAULT_STORE_PATH = "/home/appuser/ep/as/store";

    /**
     * MAC 开发环境下的存储路径
     */
    public static final String MAC_DEBUG_STORE_PATH = "/tmp/appuser/ep/as/store";

    /**
     * Apollo.createReporter points both of its UDP senders at this loopback address, one on each
     * port below, with the same timeout.
     */
    public static final String APOLLO_AGENT_ADDRESS = "127.0.0.1";

    public static final int APOLLO_AGENT_UDP_PORT = 9891;

    public static final int APOLLO_AGENT_PUBLICLOG_UDP_PORT = 9890;

    public static final int APOLLO_UDP_SOCKET_TIMEOUT_MS = 1000;

    /**
     * Passed to RateLimitSampler in Apollo.init, like REPORT_REQUIRE_NOTIFY_FREQUENCY below.
     */
    public static final int REPORT_ACCESS_LOG_FREQUENCY = 10;

    public static final int REPORT_REQUIRE_NOTIFY_FREQUENCY = 1;

    public static final int USE_EXISTS_CACHE = 0;

    public static final int USE_SAME_APP_VERSION_CACHE = 1;

    /**
     * Appended to the warning that Apollo.isInitialized logs on each lookup made before init.
     */
    public final static String README_MD = "https://git.vendor.example/apollo/apollo-sdk-java/blob/master/README.md";

    public static final String CENTER_PROPERTY_SOURCE_NAME = "CenterPropertySources";

}
