package com.didichuxing.dps.common.support.trace;

import com.didichuxing.qatools.didilog.LogMessage;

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
     * Returns a new id without storing it in the current thread's context.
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
        // Clears both this class's thread-locals and LogMessage's copies, since thread-local
        // values outlive a task on a reused thread.
        resetTraceId();
        resetSpanId();

        LogMessage.setTraceId(null);
        LogMessage.setSpanId(null);
    }

    public static void resetTraceId() {
        TraceId.reset();
    }

    public static void resetSpanId() {
        SpanId.reset();
    }

    /**
     * 复制traceId, spanId
     * @param traceContext
     */
    public static void copy(TraceContext traceContext) {
        // traceContext must be non-null. A null trace id makes TraceId generate a fresh one, while
        // LogMessage receives the null unchanged.
        setTraceId(traceContext.getTraceId());
        setSpanId(traceContext.getSpanId());

        LogMessage.setTraceId(traceContext.getTraceId());
        LogMessage.setSpanId(traceContext.getSpanId());
    }
}
