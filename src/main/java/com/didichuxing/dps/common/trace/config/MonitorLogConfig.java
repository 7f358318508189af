package com.didichuxing.dps.common.trace.config;

/**
 * 性能监控日志配置参数接口
 */
public interface MonitorLogConfig {

    /**
     * 默认成功请求比例因子
     */
    int  DEFAULT_SUCCESS_LOG_RATIO_FACTOR = 1000;

    /**
     * 默认异常请求比例因子
     */
    int  DEFAULT_ERROR_LOG_RATIO_FACTOR   = 10000;

    /**
     * 比例 base 因子
     */
    long ratio_base_factor                = 10000L;

    /**
     * 成功日志比例因子
     *
     * @return the int
     */
    int successLogRatioFactor();

    /**
     * 异常日志比例因子
     *
     * @return the int
     */
    int errorLogRatioFactor();

    /**
     * Ratio base factor long.
     *
     * @return the long
     */
    default long ratioBaseFactor() {
        // DefaultMonitorConfig overrides only the two factor methods, so every implementation
        // returns 10000 here unless it overrides this default.
        return ratio_base_factor;
    }
}
