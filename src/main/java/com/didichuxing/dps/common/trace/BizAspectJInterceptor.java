/*
 * Gives the inherited AspectJ-expression advisor the biz monitor; TraceRegistrar registers this
 * class with an expression built from the biz patterns.
 */
package com.didichuxing.dps.common.trace;

import com.didichuxing.dps.common.trace.aop.advisor.MonitorAspectJAdvisor;
import com.didichuxing.dps.common.trace.monitor.BizMonitor;
import com.didichuxing.dps.common.trace.monitor.Monitor;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * BizService拦截器
 */
public class BizAspectJInterceptor extends MonitorAspectJAdvisor {

    private static final long serialVersionUID = -2281458611477989900L;

    /**
     * Protected so subclasses can read it; not required, so it is null when no BizMonitor bean
     * exists.
     */
    @Autowired(required = false)
    protected BizMonitor bizMonitor;

    @Override
    public Monitor getMonitor() {
        return bizMonitor;
    }

}
