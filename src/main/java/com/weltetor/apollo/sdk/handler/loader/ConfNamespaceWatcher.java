/*
 * Watches the entry names of the "conf" space and reports which appear and disappear. Each pass
 * lists the names and compares them with the set kept from the previous pass. Added names are
 * reported before deleted ones, and then the kept set is replaced. One pass runs at once in watch,
 * and further passes run through the scheduler until shutdownWatcher cancels them.
 */
package com.weltetor.apollo.sdk.handler.loader;

import com.weltetor.apollo.sdk.handler.Reader;
import com.weltetor.apollo.sdk.handler.Scheduler;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfNamespaceWatcher {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public interface Callback {
        void added(String name);
        void deleted(String name);
        void error(Throwable throwable);
    }

    private static final String ROOT_SPACE = "conf";

    private final Reader reader;
    private final Scheduler scheduler;
    private ScheduledFuture<?> scheduledFuture;

    /**
     * Names seen in the last successful pass; the set starts empty, so every name is reported as
     * added the first time.
     */
    private volatile Set<String> spaces = new HashSet<String>();

    public ConfNamespaceWatcher(Reader reader, Scheduler scheduler) {
        this.reader = reader;
        this.scheduler = scheduler;

    }

    public void watch(final Callback callback) {
        try {
            Set<String> names = findAll();
            handleChanged(names, callback);
            // The set is replaced only after the callbacks return; if one throws, the old set
            // stays and the same changes are reported again on the next pass.
            reset(names);
        } catch (Exception e) {
            callback.error(e);
        }
        this.scheduledFuture = scheduler.schedule(0, 1000, new Runnable() {
            @Override
            public void run() {
                try {
                    Set<String> names = findAll();
                    handleChanged(names, callback);
                    reset(names);
                } catch (Exception e) {
                    callback.error(e);
                }
            }
        });
    }

    /**
     * For example, kept {a,b} and found {b,c} give added("c") and then deleted("a").
     */
    private void handleChanged(Set<String> names, Callback callback) {
        handleAdded(names, callback);
        handleDeleted(names, callback);
    }

    private void handleDeleted(Set<String> names, Callback callback) {
        for (String name : this.spaces) {
            if (!names.contains(name)) {
                callback.deleted(name);
            }
        }
    }

    private void reset(Set<String> names) {
        this.spaces = names;
    }

    private void handleAdded(Set<String> names, Callback callback) {
        for (String name : names) {
            if (!this.spaces.contains(name)) {
                callback.added(name);
            }
        }
    }

    private Set<String> findAll() {
        // Copying into a HashSet drops duplicates and gives constant-time contains for the
        // comparisons.
        return new HashSet<String>(reader.loadNames(ROOT_SPACE));
    }

    public void shutdownWatcher() {
        // watch must have run first, because scheduledFuture is null until then.
        scheduledFuture.cancel(false);
    }
}
