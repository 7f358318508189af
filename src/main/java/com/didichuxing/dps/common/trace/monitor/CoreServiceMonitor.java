/*
 * Wraps core-service calls in a profiler enter/release pair and logs any Exception under the
 * method's ServiceId before rethrowing it. It never starts or resets a trace itself; it only adds
 * a nested entry to whatever the thread already has open.
 */
package com.didichuxing.dps.common.trace.monitor;

import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.common.trace.log.MonitorLogs;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInvocation;

public class CoreServiceMonitor extends Monitor {

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        Method method = methodInvocation.getMethod();
        ServiceId callId = ServiceId.create(method);

        if (isMonitorIgnore(method)) {
            return methodInvocation.proceed();
        }

        try {
            enter(callId);
            return methodInvocation.proceed();
        } catch (Exception e) {
            MonitorLogs.Exception.error(e, callId, "CoreServiceMonitor-Exception==>cause:");
            throw e;
        } finally {
            release();
        }
    }
}
