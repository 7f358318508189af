package com.didichuxing.dps.common.trace.config;

/**
 * 性能监控开关配置
 */
public interface MonitorEnableConfig {

    /**
     * 默认监控开关 - 是否开启监控
     */
    boolean DEFAULT_MONITOR_ENABLE     = true;

    /**
     * 默认 SQL 监控开关 - 是否开启 SQL 监控
     */
    boolean DEFAULT_MONITOR_SQL_ENABLE = true;

    /**
     * 是否开启监控，默认为 true。
     *
     * @return the boolean
     */
    boolean monitorEnable();

    /**
     * 是否开启 SQL 监控，默认为 true。
     *
     * @return the boolean
     */
    boolean monitorSQLEnable();
}
