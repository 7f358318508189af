/*
 * Turns an incoming servlet request into log text for tracing: a one-line summary string, plus
 * request-in and request-out LogMessage objects tagged for the log pipeline. The summary and the
 * request-in message both get their params field from getParamsString. That method prefers the
 * request's parameter map rendered as JSON, falls back to the handler's argument array, and skips
 * parameters for multipart uploads. The three builders catch exceptions thrown while building,
 * report them through MonitorLogs.Access and return a fallback value instead of throwing. The
 * class keeps no state between calls.
 */
package com.didichuxing.dps.common.trace.mvc.utils;

import com.alibaba.fastjson.JSON;
import com.didichuxing.dps.common.support.log.Logs;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.common.trace.log.MonitorLogs;
import com.didichuxing.dps.common.trace.monitor.Monitor;
import com.didichuxing.dps.common.utils.CommonUtils;
import com.didichuxing.qatools.didilog.LogMessage;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;

/**
 * 链路追踪工具。
 */
public abstract class MvcTraceUtils {

    /**
     * 输出HTTP请求接口日志。
     *
     * @param request HTTP请求对象。
     * @param args HTTP请求参数。
     */
    public static String httpRequestToString(HttpServletRequest request, Object[] args) {
        // A null request yields null instead of a summary.
        if (request == null) {
            return null;
        }
        try {
            // Fields are joined with "||". A missing trace or span header prints as the text
            // "null", because Java string concatenation renders null that way.
            return "uri=" + request.getRequestURI()
                    + "||method=" + request.getMethod()
                    + "||params=" + getParamsString(request, args)
                    + "||remoteTraceId=" + request.getHeader(LogMessage.HEADER_TRACEID)
                    + "||remoteSpanId=" + request.getHeader(LogMessage.HEADER_SPANID);
        } catch (Exception ex) {
            MonitorLogs.Access.error(ex, ServiceId.create("MvcTraceUtils.httpRequestToString"),
                    "exception");
            // The fallback bypasses getParamsString and uses the raw query string. It puts the URI
            // under the key "path" and places params before method, so lines from this branch are
            // keyed differently from the normal form.
            return "path=" + request.getRequestURI()
                    + "||params=" + request.getQueryString()
                    + "||method=" + request.getMethod()
                    + "||remoteTraceId=" + request.getHeader(LogMessage.HEADER_TRACEID)
                    + "||remoteSpanId=" + request.getHeader(LogMessage.HEADER_SPANID);
        }
    }

    /**
     * 创建一个Request In类型的LogMessage。
     *
     * @param httpRequest HTTP请求对象。
     * @param args HTTP请求参数。
     */
    public static LogMessage buildRequestInLogMessage(HttpServletRequest httpRequest,
                                                      Object[] args) {
        // The ServiceId is created before the try so that the catch block can report it.
        ServiceId serviceId = ServiceId.create(MvcTraceUtils.class, "buildRequestInLogMessage");
        try {
            LogMessage logMessage = Logs.newLogMessage();
            // The dltag marks this as a request-in record; the matching out record uses
            // "_com_request_out".
            logMessage.setDltag("_com_request_in");
            logMessage.add("method", httpRequest.getMethod());
            logMessage.add("uri", httpRequest.getRequestURI());
            logMessage.add("params", getParamsString(httpRequest, args));
            return logMessage;
        } catch (Exception ex) {
            MonitorLogs.Access.error(ex, serviceId, "exception");
        }
        // Reached only after an exception, so a null return means building the message failed.
        return null;
    }

    /**
     * 创建一个Request Out类型的LogMessage。
     *
     * @param httpRequest HTTP请求对象。
     * @param httpServletResponse HTTP响应对象。
     * @param args HTTP请求参数。
     * @param resultObj HTTP响应数据。
     * @param cost 接口耗时。
     */
    public static LogMessage buildRequestOutLogMessage(HttpServletRequest httpRequest, HttpServletResponse httpServletResponse,
                                                       Object[] args,
                                                       Object resultObj,
                                                       long cost) {
        ServiceId serviceId = ServiceId.create(MvcTraceUtils.class, "buildRequestOutLogMessage");
        try {
            LogMessage logMessage = Logs.newLogMessage();
            logMessage.setDltag("_com_request_out");
            logMessage.add("uri", httpRequest.getRequestURI());
            // Only the URI and the caller-supplied cost are recorded, with cost under proc_time in
            // whatever unit the caller measured.
            logMessage.add("proc_time", cost);
            return logMessage;
        } catch (Exception ex) {
            MonitorLogs.Access.error(ex, serviceId, "exception");
        }
        return null;
    }

    /**
     * 判断HTTP请求是否是文件上传请求。
     */
    public static boolean isMultipartRequest(HttpServletRequest request) {
        String contentType = request.getContentType();
        // The check ignores case and matches a prefix, so "Multipart/form-data; boundary=x" counts
        // as multipart, while a request with no content type does not.
        return contentType != null && contentType.toLowerCase().startsWith("multipart/");
    }

    /**
     * 判断是否是 json 或 xml 请求
     */
    public static boolean isJsonPostRequest(HttpServletRequest request) {
        // Each comparison needs the whole header to equal the type, ignoring case. A value with a
        // parameter, such as "application/json;charset=UTF-8", returns false, and so does a
        // missing content type.
        return "application/json".equalsIgnoreCase(request.getContentType())
                || "application/xml".equalsIgnoreCase(request.getContentType());
    }

    /**
     * 获取HTTP请求的参数串。
     *
     * @param httpServletRequest HTTP请求对象。
     * @param args HTTP请求参数数组。
     */
    private static String getParamsString(HttpServletRequest httpServletRequest,
                                          Object[] args) {
        ServiceId serviceId = ServiceId.create(MvcTraceUtils.class, "getParamsString");
        try {
            //文件上传时，不在日志中输出参数信息
            if (isMultipartRequest(httpServletRequest)) {
                return "";
            }
            // The parameter map holds query and form parameters. When it is empty, as for a JSON
            // body with no query string, the handler arguments are logged instead.
            if (httpServletRequest.getParameterMap() != null && !httpServletRequest.getParameterMap().isEmpty()) {
                return JSON.toJSONString(httpServletRequest.getParameterMap());
            } else {
                return getArgsString(args);
            }
        } catch (Exception ex) {
            // A failure yields an empty string, so the caller's summary still forms.
            MonitorLogs.Access.error(ex, serviceId, "exception, uri[{}]", httpServletRequest.getRequestURI());
            return "";
        }
    }

    private static String getArgsString(Object[] args) {
        // Null or empty args give null rather than an empty JSON array.
        if (args == null || ArrayUtils.isEmpty(args)) {
            return null;
        }
        List<String> objList = new ArrayList<>(args.length);
        for (int i = 0; i < args.length; i++) {
            // Each element becomes an indexed entry: with two args the list holds "args[0]=…" and
            // "args[1]=…", each value rendered by Monitor.obj2String. The list is then serialized
            // as a JSON array of strings.
            objList.add(CommonUtils.formatString("args[{}]={}",
                    i, Monitor.obj2String(args[i])));
        }
        return JSON.toJSONString(objList);
    }

    /**
     * Together with abstract, the private constructor keeps the class from being instantiated.
     */
    private MvcTraceUtils() {
    }

}
