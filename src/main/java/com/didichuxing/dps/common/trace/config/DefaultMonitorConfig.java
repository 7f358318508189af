package com.didichuxing.dps.common.trace.config;

import com.didichuxing.dps.common.lang.ToString;

import java.util.Optional;

/**
 * 默认监控配置
 */
public class DefaultMonitorConfig extends ToString implements MonitorConfig {
    private static final long    serialVersionUID = -9109512166845653142L;

    /**
     * Fields are boxed so that null means unset; the accessor methods below turn null into the
     * interface defaults.
     */
    private Integer              serviceRtThreshold;
    private Integer              daoRtThreshold;
    private Integer              successLogRatioFactor;
    private Integer              errorLogRatioFactor;
    private Boolean              monitorEnable;
    private Boolean              monitorSqlEnable;

    /**
     * Instantiates a new Default monitor config.
     */
    public DefaultMonitorConfig() {
        // Seeds every field from the interface defaults except monitorSqlEnable, which stays null
        // until its setter is called; monitorSQLEnable() then still reports true.
        this.setServiceRtThreshold(MonitorPerformanceConfig.DEFAULT_SERVICE_RT_THRESHOLD);
        this.setDaoRtThreshold(MonitorPerformanceConfig.DEFAULT_DAO_RT_THRESHOLD);
        this.setSuccessLogRatioFactor(MonitorLogConfig.DEFAULT_SUCCESS_LOG_RATIO_FACTOR);
        this.setErrorLogRatioFactor(MonitorLogConfig.DEFAULT_ERROR_LOG_RATIO_FACTOR);
        this.setMonitorEnable(MonitorEnableConfig.DEFAULT_MONITOR_ENABLE);
    }

    @Override
    public boolean monitorEnable() {
        // A setter can put null back; null reads as enabled, the same as DEFAULT_MONITOR_ENABLE.
        return Optional.ofNullable(getMonitorEnable()).orElse(DEFAULT_MONITOR_ENABLE);
    }

    @Override
    public boolean monitorSQLEnable() {
        // Null reads as enabled, the same as DEFAULT_MONITOR_SQL_ENABLE.
        return Optional.ofNullable(getMonitorSqlEnable()).orElse(DEFAULT_MONITOR_SQL_ENABLE);
    }

    @Override
    public int successLogRatioFactor() {
        // Null falls back to 1000, so the unboxing to int never sees null.
        return Optional.ofNullable(getSuccessLogRatioFactor()).orElse(DEFAULT_SUCCESS_LOG_RATIO_FACTOR);
    }

    @Override
    public int errorLogRatioFactor() {
        // Null falls back to 10000.
        return Optional.ofNullable(getErrorLogRatioFactor()).orElse(DEFAULT_ERROR_LOG_RATIO_FACTOR);
    }

    @Override
    public int serviceRtThreshold() {
        // Null falls back to 500; daoRtThreshold() below falls back to 100 in the same way.
        return Optional.ofNullable(getServiceRtThreshold()).orElse(DEFAULT_SERVICE_RT_THRESHOLD);
    }

    @Override
    public int daoRtThreshold() {
        return Optional.ofNullable(getDaoRtThreshold()).orElse(DEFAULT_DAO_RT_THRESHOLD);
    }

    /**
     * Gets service rt threshold.
     *
     * @return the service rt threshold
     */
    public Integer getServiceRtThreshold() {
        return serviceRtThreshold;
    }

    /**
     * Sets service rt threshold.
     *
     * @param serviceRtThreshold the service rt threshold
     */
    public void setServiceRtThreshold(Integer serviceRtThreshold) {
        this.serviceRtThreshold = serviceRtThreshold;
    }

    /**
     * Gets dao rt threshold.
     *
     * @return the dao rt threshold
     */
    public Integer getDaoRtThreshold() {
        return daoRtThreshold;
    }

    /**
     * Sets dao rt threshold.
     *
     * @param daoRtThreshold the dao rt threshold
     */
    public void setDaoRtThreshold(Integer daoRtThreshold) {
        this.daoRtThreshold = daoRtThreshold;
    }

    /**
     * Gets success log ratio factor.
     *
     * @return the success log ratio factor
     */
    public Integer getSuccessLogRatioFactor() {
        return successLogRatioFactor;
    }

    /**
     * Sets success log ratio factor.
     *
     * @param successLogRatioFactor the success log ratio factor
     */
    public void setSuccessLogRatioFactor(Integer successLogRatioFactor) {
        this.successLogRatioFactor = successLogRatioFactor;
    }

    /**
     * Gets error log ratio factor.
     *
     * @return the error log ratio factor
     */
    public Integer getErrorLogRatioFactor() {
        return errorLogRatioFactor;
    }

    /**
     * Sets error log ratio factor.
     *
     * @param errorLogRatioFactor the error log ratio factor
     */
    public void setErrorLogRatioFactor(Integer errorLogRatioFactor) {
        this.errorLogRatioFactor = errorLogRatioFactor;
    }

    /**
     * Gets monitor enable.
     *
     * @return the monitor enable
     */
    public Boolean getMonitorEnable() {
        return monitorEnable;
    }

    /**
     * Sets monitor enable.
     *
     * @param monitorEnable the monitor enable
     */
    public void setMonitorEnable(Boolean monitorEnable) {
        this.monitorEnable = monitorEnable;
    }


    /**
     * Gets monitor sql enable.
     *
     * @return the monitor sql enable
     */
    public Boolean getMonitorSqlEnable() {
        return monitorSqlEnable;
    }

    /**
     * Sets monitor sql enable.
     * SQL 日志是否开启
     *
     * @param monitorSqlEnable the monitor sql enable
     */
    public void setMonitorSqlEnable(Boolean monitorSqlEnable) {
        this.monitorSqlEnable = monitorSqlEnable;
    }
}
