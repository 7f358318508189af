/*
 * Wraps DAO calls in a profiler enter/release pair and logs a DAORtWarn line when a call that
 * returns normally takes longer than config's daoRtThreshold in milliseconds. Calls that throw are
 * not timed or logged here.
 */
package com.didichuxing.dps.common.trace.monitor;

import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.common.trace.log.MonitorLogs;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInvocation;

public class DAOMonitor extends Monitor {

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        Method method = methodInvocation.getMethod();
        ServiceId callId = ServiceId.create(method);

        if (isMonitorIgnore(method)) {
            return methodInvocation.proceed();
        }

        try {
            enter(callId);
            long start = System.currentTimeMillis();
            Object result = methodInvocation.proceed();
            long cost = System.currentTimeMillis() - start;
            // With a threshold of 200, a 200 ms call is silent and a 201 ms call is logged.
            if (cost > config.daoRtThreshold()) {
                MonitorLogs.DAO.info(callId, "DAORtWarn,cost[{}]", cost);
            }
            return result;
        } finally {
            release();
        }
    }
}
