/*
 * Gives the inherited AspectJ-expression advisor the DAO monitor; TraceRegistrar registers this
 * class with an expression built from the DAO patterns.
 */
package com.didichuxing.dps.common.trace;

import com.didichuxing.dps.common.trace.aop.advisor.MonitorAspectJAdvisor;
import com.didichuxing.dps.common.trace.monitor.DAOMonitor;
import com.didichuxing.dps.common.trace.monitor.Monitor;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * DAO拦截器
 */
public class DAOAspectJInterceptor extends MonitorAspectJAdvisor {

    private static final long serialVersionUID = 8059765944202185805L;

    /**
     * Not required, so with no DAOMonitor bean this stays null and getMonitor returns null.
     */
    @Autowired(required = false)
    private DAOMonitor daoMonitor;


    @Override
    public Monitor getMonitor() {
        return daoMonitor;
    }

}
