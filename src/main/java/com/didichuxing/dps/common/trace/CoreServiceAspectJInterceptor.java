/*
 * Gives the inherited AspectJ-expression advisor the core-service monitor; TraceRegistrar
 * registers this class with an expression built from the core-service patterns.
 */
package com.didichuxing.dps.common.trace;

import com.didichuxing.dps.common.trace.aop.advisor.MonitorAspectJAdvisor;
import com.didichuxing.dps.common.trace.monitor.CoreServiceMonitor;
import com.didichuxing.dps.common.trace.monitor.Monitor;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * CoreService拦截器
 */
public class CoreServiceAspectJInterceptor extends MonitorAspectJAdvisor {

    private static final long serialVersionUID = 5415119676257594197L;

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
