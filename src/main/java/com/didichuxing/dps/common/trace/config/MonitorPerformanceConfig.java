package com.didichuxing.dps.common.trace.config;

/**
 * 性能监控配置参数接口
 */
public interface MonitorPerformanceConfig {

    /**
     * 默认服务 RT 阈值
     */
    int DEFAULT_SERVICE_RT_THRESHOLD = 500;

    /**
     * 默认 DAO RT 阈值
     */
    int DEFAULT_DAO_RT_THRESHOLD     = 100;

    /**
     * Service rt threshold int.
     *
     * @return the int
     */
    int serviceRtThreshold();

    /**
     * Dao rt threshold int.
     *
     * @return the int
     */
    int daoRtThreshold();
}
