/*
 * A static facade over the current request's trace id and span id (held by TraceId and SpanId) and
 * its path, user and level (held by RequestHolder). It also mirrors both ids into LogMessage. copy
 * loads all of these from a TraceContext, and reset clears the same set, so the two calls bracket
 * a piece of work. The read methods apply fallbacks: Default for a missing level, and null for a
 * missing user name.
 */
package com.didichuxing.dps.common.support.trace;

import com.didichuxing.dps.common.support.context.ApplicationEnv;
import com.didichuxing.dps.common.support.context.RequestLevelEnum;
import com.didichuxing.dps.common.utils.CommonUtils;
import com.didichuxing.dps.common.utils.NetUtils;
import com.didichuxing.qatools.didilog.LogMessage;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class Traces {
    public static void setTraceId() {
        TraceId.create();
    }

    public static void setTraceId(String traceId) {
        TraceId.create(traceId);
    }

    public static void setSpanId() {
        SpanId.create();
    }

    public static void setSpanId(String spanId) {
        SpanId.create(spanId);
    }

    public static String getTraceId() {
        return TraceId.get();
    }

    public static String getSpanId() {
        return SpanId.get();
    }

    /**
     * Delegates to LogMessage's generator rather than SpanId. Nothing in this method stores the
     * new id.
     */
    public static String generateSubSpanId() {
        return LogMessage.generatorNewSpanid();
    }

    public static String generateSubTraceId() {
        return LogMessage.genertorNewTraceid();
    }

    /**
     * 重置traceContext
     */
    public static void reset() {
        // Clears this class's thread-locals, LogMessage's copies and the request state, since thread-local
        // values outlive a task on a reused thread.
        resetTraceId();
        resetSpanId();

        // copy sets LogMessage's ids separately from TraceId and SpanId, so they are cleared
        // separately here as well.
        LogMessage.setTraceId(null);
        LogMessage.setSpanId(null);
        RequestHolder.reset();
    }

    public static void resetTraceId() {
        TraceId.reset();
    }

    public static void resetSpanId() {
        SpanId.reset();
    }

    /**
     * 复制traceId, spanId, 以及请求的path、user、level
     * @param traceContext
     */
    public static void copy(TraceContext traceContext) {
        // A null traceContext throws NullPointerException. Its fields are passed on as they are,
        // without null checks.
        setTraceId(traceContext.getTraceId());
        setSpanId(traceContext.getSpanId());

        // The same two ids go to this class's holders and to LogMessage, which keeps both views in
        // agreement.
        LogMessage.setTraceId(traceContext.getTraceId());
        LogMessage.setSpanId(traceContext.getSpanId());

        RequestHolder.setPath(traceContext.getPath());
        RequestHolder.setUser(traceContext.getUser());
        RequestHolder.setLevel(traceContext.getLevel());
    }

    /**
     * Level of the current request, Default when none was set.
     */
    public static RequestLevelEnum getLevelEnum() {
        return Optional.ofNullable(RequestHolder.getLevel()).orElse(RequestLevelEnum.Default);
    }

    public static String getLevel() {
        return getLevelEnum().name();
    }

    public static boolean isApiPresent() {
        // Null, "" and whitespace-only paths such as "  " all count as absent.
        return StringUtils.isNotBlank(getApi());
    }

    /**
     * Path of the current request, as the controller interceptor recorded it.
     */
    public static String getApi() {
        return RequestHolder.getPath();
    }

    public static boolean isUserPresent() {
        return StringUtils.isNotBlank(getUserName());
    }

    public static String getUserName() {
        // A missing user and a user whose name is null both yield null rather than throwing.
        return Optional.ofNullable(RequestHolder.getUser()).map(RequestHolder.DidiUser::getUserName).orElse(null);
    }

    /**
     * Application name and environment, e.g. "dps-demo[DEV]".
     */
    public static String getEnv() {
        // A null application name renders as empty, giving for example "[DEV]".
        return StringUtils.defaultString(ApplicationEnv.getApplicationName()) + "[" + ApplicationEnv.current() + "]";
    }

    /**
     * Host name and IP address, e.g. "host1(10.0.0.1)".
     */
    public static String getHostAndIp() {
        return NetUtils.getLocalHost() + "(" + CommonUtils.getLocalHostIp() + ")";
    }
}
