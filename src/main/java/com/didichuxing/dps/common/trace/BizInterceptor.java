/*
 * Gives the inherited pattern-list advisor the biz monitor; TraceRegistrar registers this class
 * with the regexp patterns parsed from the biz patterns.
 */
package com.didichuxing.dps.common.trace;

import com.didichuxing.dps.common.trace.aop.advisor.MonitorAdvisor;
import com.didichuxing.dps.common.trace.monitor.BizMonitor;
import com.didichuxing.dps.common.trace.monitor.Monitor;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * BizService拦截器
 */
public class BizInterceptor extends MonitorAdvisor {

    private static final long serialVersionUID = -2464259108905240481L;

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
