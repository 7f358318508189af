/*
 * Snapshot of one thread's trace id, span id, request path, user and level, taken by create from
 * Traces and RequestHolder so that another thread can carry them.
 */
package com.didichuxing.dps.common.support.trace;

import com.didichuxing.dps.common.support.context.RequestLevelEnum;

/**
 * Snapshot of the current thread's trace and request state, to be handed to another thread with
 * {@link Traces#copy(TraceContext)}.
 */
public class TraceContext {

    /**
     * Assigned only in create and without setters, so a snapshot stays as it was taken. The user
     * object is shared, not copied.
     */
    private String traceId;
    private String spanId;
    private String path;
    private RequestHolder.DidiUser user;
    private RequestLevelEnum level;

    /**
     * Call this on the submitting thread; called on a worker, it captures that worker's own state.
     */
    public static TraceContext create() {
        TraceContext traceContext = new TraceContext();
        traceContext.traceId = Traces.getTraceId();
        traceContext.spanId = Traces.getSpanId();
        traceContext.path = RequestHolder.getPath();
        traceContext.user = RequestHolder.getUser();
        traceContext.level = RequestHolder.getLevel();
        return traceContext;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getSpanId() {
        return spanId;
    }

    public String getPath() {
        return path;
    }

    public RequestHolder.DidiUser getUser() {
        return user;
    }

    public RequestLevelEnum getLevel() {
        return level;
    }
}
