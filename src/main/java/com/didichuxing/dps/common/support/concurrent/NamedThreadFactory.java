/*
 * Thread factory that names each new thread prefix-N, with N counted from 1 per factory.
 */
package com.didichuxing.dps.common.support.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按名称前缀给线程命名的线程工厂，线程名如 notify-helper-pool-1
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String        namePrefix;
    /**
     * Atomic, so concurrent newThread calls never share a number. Threads inherit daemon status
     * and priority from the calling thread.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, namePrefix + "-" + threadNumber.getAndIncrement());
    }
}
