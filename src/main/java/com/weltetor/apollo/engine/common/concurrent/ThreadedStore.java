/*
 * Keeps one lazily created value per thread, keyed by thread id, for subclasses that supply
 * initValue(). get() returns or creates the calling thread's value, and all() copies every
 * thread's value under a lock. Every store registers at construction with one shared daemon timer,
 * which clears all stores at the next midnight in GMT+8 and every 24 hours after that. all() also
 * clears a store once its snapshot reaches 1,048,576 entries. updateTimestamp() reports when the
 * store was created or last cleared.
 */
package com.weltetor.apollo.engine.common.concurrent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ThreadedStore<T> {
    // Resets every registered store once a day, starting at the next midnight (GMT+8).
    private static class DailyCleaner {
        /**
         * A copy-on-write list lets the timer thread iterate while new stores register from other
         * threads.
         */
        private List<ThreadedStore> stores = new CopyOnWriteArrayList<>();

        DailyCleaner() {
            // Example: at 15:30 on day D in GMT+8, adding a day and zeroing hour, minute and
            // second gives 00:00:00 of day D+1. Milliseconds are left as they were.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            Date date = calendar.getTime();
            // The timer is a daemon, so it does not keep the JVM alive.
            Timer timer = new Timer("threaded_store_daily_cleaner", true);

            int ONE_DAY_MILLI_SECONDS = 1000 * 60 * 60 * 24;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Catching here keeps the timer running, because an uncaught exception in a
                    // TimerTask cancels the Timer and stops all later resets.
                    try {
                        resetStores();
                    } catch (Exception e) {
                        logger.error("Error when init:", e);
                    }
                }
            }, date, ONE_DAY_MILLI_SECONDS);
        }

        private void resetStores() {
            for (ThreadedStore store: stores) {
                store.reset();
            }
        }

        private void register(ThreadedStore store) {
            stores.add(store);
        }
    }

    /**
     * One cleaner is created when the class loads and is shared by every store.
     */
    private static DailyCleaner cleaner = new DailyCleaner();

    /**
     * Equals 1,048,576 entries. all() clears the store once a snapshot reaches this size.
     */
    private static final int ONE_MILLION = 1024 * 1024;
    private static Logger logger = LoggerFactory.getLogger(ThreadedStore.class);

    /**
     * Time of construction or of the latest reset, in epoch milliseconds.
     */
    private long timestamp = 0;
    private ConcurrentHashMap<Long, T> threadsMap = new ConcurrentHashMap<>(1024);
    private final Object globalOperateLock = new Object();

    /**
     * Registering here means every subclass instance joins the daily reset without further calls.
     */
    protected ThreadedStore() {
        timestamp = System.currentTimeMillis();
        cleaner.register(this);
    }

    /**
     * Clearing and restamping happen under one lock, so all() never copies between the two steps.
     * get() then recreates values lazily.
     */
    private void reset() {
        synchronized (globalOperateLock) {
            threadsMap.clear();
            timestamp = System.currentTimeMillis();
        }
        logger.info("Threaded store is init.");
    }

    protected abstract T initValue();

    /**
     * Each thread gets its own instance from initValue() on first use, and again after any reset.
     */
    public T get() {
        long threadID = Thread.currentThread().getId();
        T t = threadsMap.get(threadID);
        if (t != null) {
            return t;
        } else {
            t = initValue();
            threadsMap.put(threadID, t);
        }

        return t;
    }

    /**
     * The returned copy stays usable by the caller even when this call then clears the map for
     * reaching the size limit.
     */
    public List<T> all() {
        List<T> ts;
        synchronized (globalOperateLock) {
            ts = new ArrayList<>(threadsMap.values());
            resetWhenExhausted(ts.size());
        }
        return ts;
    }

    /**
     * This is called while globalOperateLock is held, and reset() locks it again, which Java's
     * reentrant monitors allow.
     */
    private void resetWhenExhausted(int totalSize) {
        if (totalSize >= ONE_MILLION) {
            logger.error("ThreadedStore exhausted, going to init it.");
            reset();
        }
    }

    public long updateTimestamp() {
        return timestamp;
    }
}
