/*
 * Keeps one lazily built value per thread, keyed by the calling thread's id, so each thread works
 * on its own value and readers gather them all through values(); subclasses create each value in
 * initValue().
 */
package com.weltetor.apollo.sdk.handler.reporter.metric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class ThreadStore<T> {
    private static final int MAX_CAPACITY = 1024;

    private volatile ConcurrentMap<Long, T> threadsMap;

    public ThreadStore() {
        this.threadsMap = new ConcurrentHashMap<>(MAX_CAPACITY);
    }

    /**
     * 获取ThreadStore
     */
    public T get() {
        long threadID = Thread.currentThread().getId();

        //直接获取
        T t = threadsMap.get(threadID);
        if (t != null) {
            return t;
        }

        // Once more than MAX_CAPACITY thread ids have gathered, the whole map is swapped for an
        // empty one, which drops every thread's value; each thread then builds a fresh one on its
        // next get().
        if (threadsMap.size() > MAX_CAPACITY) {
            resetIfOutside();
        }

        //初始化并存储
        t = initValue();
        threadsMap.putIfAbsent(threadID, t);
        return t;
    }

    private synchronized void resetIfOutside() {
        if (threadsMap.size() >= MAX_CAPACITY) {
            threadsMap = new ConcurrentHashMap<>(MAX_CAPACITY);
        }
    }

    /**
     * 获取所有ThreadStore的value
     */
    public List<T> values() {
        return new ArrayList<>(threadsMap.values());
    }

    /**
     * 初始化值
     */
    protected abstract T initValue();
}
