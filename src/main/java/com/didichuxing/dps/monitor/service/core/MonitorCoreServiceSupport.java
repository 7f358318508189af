/*
 * Gives monitor services a shared way to raise error notifications and a sleep that respects
 * interruption. Both notifyError defaults go through the single NotifyHelper that the implementor
 * supplies.
 */
package com.didichuxing.dps.monitor.service.core;

import com.didichuxing.dps.monitor.service.common.utils.NotifyHelper;

import java.util.concurrent.TimeUnit;

public interface MonitorCoreServiceSupport {

    /**
     * Both notifyError defaults call this, so implementors must return a usable helper.
     */
    NotifyHelper getNotifyHelper();

    default void notifyError(String message, Object... params) {
        getNotifyHelper().error(message, params);
    }

    default void notifyError(Exception cause, String message, Object... params) {
        getNotifyHelper().error(cause, message, params);
    }

    /**
     * Returns early without rethrowing if interrupted, and sets the thread's interrupt flag again.
     */
    default void sleepQuietly(long delay, TimeUnit timeUnit) {
        try {
            // TimeUnit.sleep does not wait at all for a zero or negative delay.
            timeUnit.sleep(delay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
