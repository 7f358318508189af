/*
 * Runs a Callable under a trace context. A TraceContext is created in the constructor, on the
 * thread that builds the task. call copies it into Traces on the running thread before doRun, and
 * Traces is reset in finally even when doRun throws.
 */
package com.didichuxing.dps.common.support.concurrent;

import com.didichuxing.dps.common.support.trace.TraceContext;
import com.didichuxing.dps.common.support.trace.Traces;

import java.util.concurrent.Callable;

/**
 * 异步任务
 */
public abstract class AsyncCallableTask<V> implements Callable<V> {

    private TraceContext traceContext;

    public AsyncCallableTask() {
        traceContext = TraceContext.create();
    }

    @Override
    public V call() {
        Traces.copy(traceContext);
        try {
            return doRun();
        } finally {
            Traces.reset();
        }
    }

    public abstract V doRun();

}
