/*
 * Gives the inherited pattern-list advisor the remote-service monitor; TraceRegistrar registers
 * this class with the regexp patterns parsed from the remote-service patterns.
 */
package com.didichuxing.dps.common.trace;

import com.didichuxing.dps.common.trace.aop.advisor.MonitorAdvisor;
import com.didichuxing.dps.common.trace.monitor.Monitor;
import com.didichuxing.dps.common.trace.monitor.RemoteServiceMonitor;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * RemoteService拦截器
 */
public class RemoteServiceInterceptor extends MonitorAdvisor {

    private static final long serialVersionUID = 8475204832206710908L;

    /**
     * Required, so the context fails to start with no RemoteServiceMonitor bean; TraceRegistrar
     * adds a definition for one when none of that name exists.
     */
    @Autowired
    private RemoteServiceMonitor remoteServiceMonitor;


    @Override
    public Monitor getMonitor() {
        return remoteServiceMonitor;
    }

}
