/*
 * Regex-pointcut advisor that, after Spring injects its properties, falls back to a default config
 * when none was autowired, hands the config to the subclass's monitor and installs that monitor as
 * advice when it is one.
 */
package com.didichuxing.dps.common.trace.aop.advisor;

import com.didichuxing.dps.common.trace.config.DefaultMonitorConfig;
import com.didichuxing.dps.common.trace.config.MonitorConfig;
import com.didichuxing.dps.common.trace.monitor.Monitor;

import org.aopalliance.aop.Advice;
import org.springframework.aop.support.RegexpMethodPointcutAdvisor;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 拦截记录
 */
public abstract class MonitorAdvisor extends RegexpMethodPointcutAdvisor implements InitializingBean {
    private static final long     serialVersionUID = 2484409905055928772L;

    /**
     * 监控参数配置
     */
    @Autowired(required = false)
    protected            MonitorConfig config;

    @Override
    public void afterPropertiesSet() throws Exception {
        // Defaults are set before the monitor is configured, so it never receives a null config.
        if (config == null) {
            config = new DefaultMonitorConfig();
        }

        final Monitor monitor = getMonitor();
        // A null monitor leaves the advisor without advice.
        if (monitor == null) {
            return;
        }

        monitor.setConfig(getConfig());
        if (monitor instanceof Advice) {
            setAdvice(monitor);
        }
    }

    /**
     * 获取监控器
     *
     * @return 返回监控器
     */
    public abstract Monitor getMonitor();

    public MonitorConfig getConfig() {
        return config;
    }

    public void setConfig(MonitorConfig config) {
        this.config = config;
    }
}
