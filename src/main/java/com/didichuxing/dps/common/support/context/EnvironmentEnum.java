package com.didichuxing.dps.common.support.context;

/**
 * Runtime environment of the application, named by the active Spring profile.
 */
public enum EnvironmentEnum {
    DEV,
    TEST,
    PRE,
    PROD,
    NONE;

    /**
     * Matches the profile name ignoring case, e.g. "dev" gives DEV; anything else gives NONE.
     */
    public static EnvironmentEnum of(String profile) {
        for (EnvironmentEnum environmentEnum : values()) {
            if (environmentEnum.name().equalsIgnoreCase(profile)) {
                return environmentEnum;
            }
        }
        return NONE;
    }
}
