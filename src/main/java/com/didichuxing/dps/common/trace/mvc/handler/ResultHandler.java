/*
 * Callback contract with two paths: one method takes an ApiResult and the other an Exception, each
 * alongside the servlet request and response, the reflected Method, a ServiceId and the argument
 * array.
 */
package com.didichuxing.dps.common.trace.mvc.handler;

import com.didichuxing.dps.common.result.ApiResult;
import com.didichuxing.dps.common.support.template.ServiceId;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ResultHandler {

    void handleResult(ApiResult result, HttpServletRequest httpRequest, HttpServletResponse httpResponse, Method method, ServiceId callId, Object[] args);

    void handleException(Exception ex, HttpServletRequest httpRequest, HttpServletResponse httpResponse, Method method, ServiceId callId, Object[] args);

}
