/*
 * Gives the inherited pattern-list advisor the API monitor; TraceRegistrar registers this class
 * with the regexp patterns parsed from the API patterns.
 */
package com.didichuxing.dps.common.trace;

import com.didichuxing.dps.common.trace.aop.advisor.MonitorAdvisor;
import com.didichuxing.dps.common.trace.monitor.ApiMonitor;
import com.didichuxing.dps.common.trace.monitor.Monitor;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Api拦截器
 */
public class ApiInterceptor extends MonitorAdvisor {

    private static final long serialVersionUID = -5037239365963879789L;

    /**
     * Not required, so with no ApiMonitor bean this stays null and getMonitor returns null.
     */
    @Autowired(required = false)
    private ApiMonitor apiMonitor;


    @Override
    public Monitor getMonitor() {
        return apiMonitor;
    }

}
