/*
 * Lets threads block until a config's version differs from one they already hold; notify records
 * each new version and wakes waiters on a private monitor.
 */
package com.weltetor.apollo.sdk.listener;

public class ConfigListener {
    private final Object listener = new Object();
    private String currentVersion = DEFAULT_VERSION;
    public static final String DEFAULT_VERSION = "";

    /**
     * A repeated version returns early, so waiters are woken only when the version really changes.
     */
    public void notify(String newVersion) {
        synchronized (this.listener) {
            if (this.currentVersion.equals(newVersion)) {
                return;
            }
            this.currentVersion  = newVersion;
            this.listener.notifyAll();
        }
    }

    public void wait(String oldVersion) throws InterruptedException {
        synchronized (this.listener) {
            // The version is checked again after each wake-up, so a spurious wake-up does not end
            // the wait.
            while (this.currentVersion.equals(oldVersion)) {
                this.listener.wait();
            }
        }
    }

    /**
     * Waits at most timeout ms in total: with 500 and a wake-up at 200 ms on an unchanged version,
     * it waits the remaining 300. Running out of time returns without error, so the caller must
     * compare versions again.
     */
    public void wait(String oldVersion, long timeout) throws InterruptedException {
        long start = System.currentTimeMillis();
        long deadLine = start + timeout;
        synchronized (this.listener) {
            while (this.currentVersion.equals(oldVersion)) {
                timeout = deadLine - System.currentTimeMillis();
                if (timeout <= 0) {
                    break;
                }
                this.listener.wait(timeout);
            }
        }
    }
}
