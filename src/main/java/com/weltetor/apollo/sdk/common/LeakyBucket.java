/*
 * Rate limiter that allows at most rate calls per wall-clock second; a rate of -1, the default,
 * allows every call. allow first drains the counter by rate for each whole second that has passed,
 * then counts the call if the counter is below rate. Both steps use tryLock, so a contended call
 * is refused instead of blocking, and a skipped drain happens on a later call.
 */
package com.weltetor.apollo.sdk.common;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LeakyBucket {

    /* token rate per second */
    private final long rate;
    private volatile long lastModifyTime = getCurrentTimeSecond();
    /* token counter */
    private volatile long water = 0L;
    private final Lock lock = new ReentrantLock();


    public LeakyBucket() {
        this(-1);
    }

    public LeakyBucket(long rate) {
        this.rate = rate;
    }


    public boolean allow() {
        if (isAllowAll()) {
            return true;
        }
        update();
        // The unlocked check is repeated inside the lock because another thread may have filled
        // the bucket in between. With rate 5, the first five calls in a second pass and the sixth
        // returns false.
        if (water < rate) {
            if(lock.tryLock()){
                boolean isAllow = false;
                if (water < rate) {
                    water += 1;
                    isAllow = true;
                }
                lock.unlock();
                return isAllow;
            }
        }
        return false;
    }

    private boolean isAllowAll() {
        if (rate == -1) {
            return true;
        }
        return false;
    }

    private void update() {
        long currentSecond = getCurrentTimeSecond();
        if (currentSecond - lastModifyTime > 0 && lock.tryLock()) {
            // With rate 5, water 5 and three seconds elapsed, reduce is 15 and water is clamped to
            // 0, not -10.
            long timeUnit = currentSecond - lastModifyTime;
            long reduce = timeUnit * rate;
            lastModifyTime += timeUnit;
            water = Math.max(0, water - reduce);
            lock.unlock();
        }
    }


    private long getCurrentTimeSecond() {
        return System.currentTimeMillis() / 1000;
    }

}
