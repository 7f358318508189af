/*
 * Holds the spring.dps.trace settings: six named arrays of patterns and a monitor configuration.
 * TraceAutoConfiguration copies each pattern array onto its MvcTraceRegistrar and uses the monitor
 * as the MonitorConfig bean.
 */
package com.didichuxing.dps.trace.spring.boot.autoconfigure;

import com.didichuxing.dps.common.trace.config.DefaultMonitorConfig;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = TraceProperties.PREFIX)
public class TraceProperties {

    private static final long serialVersionUID = -3802431484266092880L;

    /**
     * The annotation and the manual binding in TraceAutoConfiguration both use this prefix, so
     * they read the same keys.
     */
    public static final String PREFIX = "spring.dps.trace";

    /**
     * Each pattern array stays null when its key is unset, and the registrar is then given null.
     */
    private String[] controllerPatterns;
    private String[] apiPatterns;
    private String[] bizPatterns;
    private String[] coreServicePatterns;
    private String[] daoPatterns;
    private String[] remoteServicePatterns;
    /**
     * Starts as a default instance, so getMonitor returns non-null unless setMonitor(null) is
     * called.
     */
    private DefaultMonitorConfig monitor = new DefaultMonitorConfig();

    public String[] getControllerPatterns() {
        return controllerPatterns;
    }

    public void setControllerPatterns(String[] controllerPatterns) {
        this.controllerPatterns = controllerPatterns;
    }

    public String[] getApiPatterns() {
        return apiPatterns;
    }

    public void setApiPatterns(String[] apiPatterns) {
        this.apiPatterns = apiPatterns;
    }

    public String[] getBizPatterns() {
        return bizPatterns;
    }

    public void setBizPatterns(String[] bizPatterns) {
        this.bizPatterns = bizPatterns;
    }

    public String[] getCoreServicePatterns() {
        return coreServicePatterns;
    }

    public void setCoreServicePatterns(String[] coreServicePatterns) {
        this.coreServicePatterns = coreServicePatterns;
    }

    public String[] getDaoPatterns() {
        return daoPatterns;
    }

    public void setDaoPatterns(String[] daoPatterns) {
        this.daoPatterns = daoPatterns;
    }

    public String[] getRemoteServicePatterns() {
        return remoteServicePatterns;
    }

    public void setRemoteServicePatterns(String[] remoteServicePatterns) {
        this.remoteServicePatterns = remoteServicePatterns;
    }

    public DefaultMonitorConfig getMonitor() {
        return monitor;
    }

    public void setMonitor(DefaultMonitorConfig monitor) {
        this.monitor = monitor;
    }

}
