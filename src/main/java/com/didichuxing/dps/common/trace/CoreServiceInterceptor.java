/*
 * Gives the inherited pattern-list advisor the core-service monitor; TraceRegistrar registers this
 * class with the regexp patterns parsed from the core-service patterns.
 */
package com.didichuxing.dps.common.trace;

import com.didichuxing.dps.common.trace.aop.advisor.MonitorAdvisor;
import com.didichuxing.dps.common.trace.monitor.CoreServiceMonitor;
import com.didichuxing.dps.common.trace.monitor.Monitor;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * CoreService拦截器
 */
public class CoreServiceInterceptor extends MonitorAdvisor {

    private static final long serialVersionUID = 8374019233583703585L;

    /**
     * Not required, so with no CoreServiceMonitor bean this stays null and getMonitor returns
     * null.
     */
    @Autowired(required = false)
    private CoreServiceMonitor coreServiceMonitor;

    @Override
    public Monitor getMonitor() {
        return coreServiceMonitor;
    }

}
