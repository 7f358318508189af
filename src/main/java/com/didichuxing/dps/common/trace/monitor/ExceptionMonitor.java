/*
 * Pass-through interceptor that adds no tracing and leaves ExceptionInterceptor's members to
 * concrete subclasses.
 */
package com.didichuxing.dps.common.trace.monitor;

import com.didichuxing.dps.common.trace.aop.ExceptionInterceptor;

import org.aopalliance.intercept.MethodInvocation;

public abstract class ExceptionMonitor extends Monitor implements ExceptionInterceptor {

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        return methodInvocation.proceed();
    }

}
