/*
 * Process-wide holder of the application name and environment, read through static getters.
 */
package com.didichuxing.dps.common.support.context;

/**
 * Name and environment of the running application, set once at start-up.
 */
public abstract class ApplicationEnv {

    /**
     * volatile makes a value set at start-up visible to all threads. The name stays null and the
     * environment NONE until set.
     */
    private static volatile String applicationName;

    private static volatile EnvironmentEnum current = EnvironmentEnum.NONE;

    public static String getApplicationName() {
        return applicationName;
    }

    public static void setApplicationName(String applicationName) {
        ApplicationEnv.applicationName = applicationName;
    }

    public static EnvironmentEnum current() {
        return current;
    }

    public static void setCurrent(EnvironmentEnum current) {
        ApplicationEnv.current = current;
    }
}
