package com.didichuxing.dps.common.trace.aop;

import org.springframework.aop.ThrowsAdvice;

/**
 * 异常拦截器
 */
public interface ExceptionInterceptor extends ThrowsAdvice {
}
