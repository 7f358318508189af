/*
 * Fixed-size pool with one thread per available processor and an unbounded queue, so surplus tasks
 * wait instead of being rejected. Threads are named async-task-executor-N.
 */
package com.didichuxing.dps.common.support.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步任务线程池，任务可为 {@link AsyncCallableTask}，以带上提交线程的trace
 */
public class AsyncTaskExecutor extends ThreadPoolExecutor {

    public AsyncTaskExecutor() {
        super(Runtime.getRuntime().availableProcessors(), Runtime.getRuntime().availableProcessors(), 60L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new NamedThreadFactory("async-task-executor"));
    }

    /**
     * 关闭线程池，已提交的任务继续执行完
     */
    public void destroy() {
        shutdown();
    }
}
