/*
 * Decides per build whether info and error logging are on, by sampling the current time in
 * milliseconds against ratios from a MonitorConfig. Both flags default to true until a builder
 * sets them.
 */
package com.didichuxing.dps.common.trace.utils;

import com.didichuxing.dps.common.trace.config.DefaultMonitorConfig;
import com.didichuxing.dps.common.trace.config.MonitorConfig;

import java.util.Optional;

/**
 * 日志输出开关。
 */
public class LogSwitch {

    private boolean infoEnable = true;

    private boolean errorEnable = true;

    public boolean isInfoEnable() {
        return infoEnable;
    }

    public void setInfoEnable(boolean infoEnable) {
        this.infoEnable = infoEnable;
    }

    public boolean isErrorEnable() {
        return errorEnable;
    }

    public void setErrorEnable(boolean errorEnable) {
        this.errorEnable = errorEnable;
    }


    /**
     * {@link LogSwitch}构造类
     */
    public static class LogSwitchBuilder {

        private MonitorConfig monitorConfig;

        public static LogSwitchBuilder start(MonitorConfig monitorConfig) {
            return new LogSwitchBuilder(monitorConfig);
        }

        public LogSwitchBuilder(MonitorConfig monitorConfig) {
            this.monitorConfig = monitorConfig;
        }


        public MonitorConfig getMonitorConfigOrDefault() {
            // orElse evaluates its argument eagerly, so a DefaultMonitorConfig is constructed even
            // when a config is set. A fresh default is made on every call while none is set.
            return Optional.ofNullable(monitorConfig).orElse(new DefaultMonitorConfig());
        }

        public MonitorConfig getMonitorConfig() {
            return monitorConfig;
        }

        public void setMonitorConfig(MonitorConfig monitorConfig) {
            this.monitorConfig = monitorConfig;
        }


        public LogSwitch build() {

            LogSwitch logSwitch = new LogSwitch();

            // One timestamp feeds both flags, so the same remainder is compared twice. If the
            // error factor is at least the success factor, any switch with info enabled also has
            // error enabled.
            long now = System.currentTimeMillis();

            MonitorConfig config = getMonitorConfigOrDefault();

            //日志开关取余因子
            logSwitch.setInfoEnable(
                    (now % config.ratioBaseFactor()) < config.successLogRatioFactor());
            logSwitch.setErrorEnable(
                    (now % config.ratioBaseFactor()) < config.errorLogRatioFactor());

            return logSwitch;
        }
    }

}
