package com.didichuxing.dps.common.trace.config;

/**
 * 性能监控配置参数接口
 */
public interface MonitorConfig extends MonitorPerformanceConfig, MonitorLogConfig, MonitorEnableConfig {
}
