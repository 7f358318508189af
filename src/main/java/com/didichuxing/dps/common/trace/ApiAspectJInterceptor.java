/*
 * Gives the inherited AspectJ-expression advisor the API monitor; TraceRegistrar registers this
 * class with an expression built from the API patterns.
 */
package com.didichuxing.dps.common.trace;

import com.didichuxing.dps.common.trace.aop.advisor.MonitorAspectJAdvisor;
import com.didichuxing.dps.common.trace.monitor.ApiMonitor;
import com.didichuxing.dps.common.trace.monitor.Monitor;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Api拦截器
 */
public class ApiAspectJInterceptor extends MonitorAspectJAdvisor {

    private static final long serialVersionUID = -3622425301549951756L;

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
