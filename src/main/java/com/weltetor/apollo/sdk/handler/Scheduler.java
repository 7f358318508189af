package com.weltetor.apollo.sdk.handler;

import java.io.Closeable;
import java.util.concurrent.ScheduledFuture;

/**
 * A scheduler is to schedule some tasks.
 */
public interface Scheduler extends Closeable {

    /**
     * Schedules a fixed-rate task.
     *
     * @param initialDelay initial delay
     * @param period       period
     * @param command      command to run
     * @return future used to cancel the task
     */
    ScheduledFuture<?> schedule(long initialDelay, long period, Runnable command);

}
