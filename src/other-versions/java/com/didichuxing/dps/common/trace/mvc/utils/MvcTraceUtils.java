/*
 * Builds a one-line text description of a servlet request for logging, with the URI, the
 * parameters as JSON, and the remote trace and span headers, joined by "||". If JSON serialization
 * throws, it logs the error with the current monitor id and falls back to the raw query string.
 */
package com.didichuxing.dps.common.trace.mvc.utils;

import com.alibaba.fastjson.JSON;
import com.didichuxing.dps.common.trace.log.MonitorLogs;
import com.didichuxing.dps.common.trace.monitor.Monitor;
import com.didichuxing.qatools.didilog.LogMessage;

import javax.servlet.http.HttpServletRequest;

/**
 * @className: MvcTraceUtils
 * @description: 辅助工具类
 */
public abstract class MvcTraceUtils {

    /**
     * The private constructor together with abstract blocks instances.
     */
    private MvcTraceUtils() {}

    public static String httpRequestToString(HttpServletRequest request) {
        // A null request yields null, not text.
        if (request == null) {
            return null;
        }

        try {
            return "path=" + request.getRequestURI() + "||params=" + JSON.toJSONString(request.getParameterMap()) +
                    "||remoteTraceId=" + request.getHeader(LogMessage.HEADER_TRACEID) +
                    "||remoteSpanId=" + request.getHeader(LogMessage.HEADER_SPANID);
        } catch (Exception ex) {
            MonitorLogs.Access.error(ex, "[{}]MvcTraceUtils.httpRequestToString exception", Monitor.getId());
            // The query string leaves out form-body parameters, and prints "null" when absent.
            return "path=" + request.getRequestURI() + "||params=" + request.getQueryString() +
                    "||remoteTraceId=" + request.getHeader(LogMessage.HEADER_TRACEID) +
                    "||remoteSpanId=" + request.getHeader(LogMessage.HEADER_SPANID);
        }
    }


}
