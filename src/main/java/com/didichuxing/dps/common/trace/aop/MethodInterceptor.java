package com.didichuxing.dps.common.trace.aop;

/**
 * 方法拦截器
 */
public interface MethodInterceptor extends org.aopalliance.intercept.MethodInterceptor {
}
