/*
 * Runs every scheduled task on one thread made by a NamedThreadFactory, so tasks never run at the
 * same time and a slow run delays the others. schedule waits latencyMS, then repeats every
 * periodMS at a fixed rate. close stops the executor.
 */
package com.weltetor.apollo.sdk.handler.scheduler;

import com.weltetor.apollo.engine.common.NamedThreadFactory;
import com.weltetor.apollo.sdk.handler.Scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class PeriodicScheduler implements Scheduler {
    private final ThreadFactory threadFactory;
    private final ScheduledExecutorService executor;

    public PeriodicScheduler() {
        this.threadFactory = new NamedThreadFactory("loader", true);
        this.executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
    }

    @Override
    public ScheduledFuture<?> schedule(long latencyMS, long periodMS, Runnable runnable) {
        // At fixed rate, a run that takes longer than periodMS makes the next one start late,
        // never concurrently; an exception thrown by the runnable suppresses all its later runs.
        return executor.scheduleAtFixedRate(runnable, latencyMS, periodMS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        // Under the default policy of the JDK's scheduled executor, shutdown cancels pending
        // periodic tasks and accepts no new ones.
        executor.shutdown();
    }
}
