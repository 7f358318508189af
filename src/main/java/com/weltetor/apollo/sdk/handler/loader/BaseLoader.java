/*
 * Polls one space of a Reader and turns file changes into callback events. Each load compares the
 * current name-to-modified-time map with the one kept from the previous load. New or changed
 * entries are read, handed to the subclass's parse and reported as upserts, and names that
 * disappeared are reported as deletions. watch runs one load at once and then hands a repeating
 * task to the scheduler, and stopWatch cancels that task.
 */
package com.weltetor.apollo.sdk.handler.loader;

import com.weltetor.apollo.sdk.handler.Loader;
import com.weltetor.apollo.sdk.handler.Reader;
import com.weltetor.apollo.sdk.handler.Scheduler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseLoader<V> implements Loader<V> {
    private static final int ONE_SECOND = 1000;

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected final Reader reader;

    private final String space;

    private final Scheduler scheduler;
    private ScheduledFuture<?> scheduledFuture;

    /**
     * Snapshot of the previous poll; volatile so the scheduler thread and the calling thread see
     * the latest map after it is replaced whole.
     */
    protected volatile Map<String, Long> lastLoadStatus;

    protected BaseLoader(Reader reader, String space, Scheduler scheduler) {
        this.lastLoadStatus = new HashMap<String, Long>();
        this.reader = reader;
        this.space = space;
        this.scheduler = scheduler;
    }

    @Override
    public void stopWatch() {
        // Requires an earlier watch call, since scheduledFuture is only assigned there;
        // cancel(false) lets a running load finish.
        scheduledFuture.cancel(false);
    }

    @Override
    public void watch(final Callback<V> callback) {
        try {
            // The first load runs on the caller's thread, so the initial state is delivered before
            // watch returns.
            this.load(callback);
        } catch (final Exception e) {
            logger.error("Load error: {}", this.space, e);
        }
        // The repeating task is given the arguments 0 and ONE_SECOND (1000), and its future is
        // kept for stopWatch; exceptions are caught inside the task so they never reach the
        // scheduler.
        this.scheduledFuture = scheduler.schedule(0, ONE_SECOND, new Runnable() {
            @Override
            public void run() {
                try {
                    load(callback);
                } catch (Exception e) {
                    logger.error("Load error: {}", space, e);
                }
            }
        });
    }

    @Override
    public void close() throws IOException {
        scheduler.close();
    }

    protected void load(Callback<V> callback) {
        try {
            // get latest load status
            Map<String, Long> loadStatus = reader.loadNameAndModifiedTime(space);
            // handle add or update changes
            handleUpsert(callback, loadStatus);
            // handle delete changes
            handleDelete(callback, loadStatus);
            // update last load status
            setLastLoadStatus(loadStatus);
        } catch (Exception e) {
            // The snapshot is left unchanged when the listing or a callback fails, so the next
            // poll compares against the last good state.
            logger.info("load exception. ", e);
            // finished is called after every poll, whether it succeeded or failed. The space stands
            // for the name the repositories report.
            callback.error(e, space);
        } finally {
            callback.finished();
        }
    }

    protected void setLastLoadStatus(Map<String, Long> status) {
        lastLoadStatus = status;
    }

    private void handleDelete(Loader.Callback<V> callback, Map<String, Long> loadStatus) {
        // A name in the previous snapshot but absent now is reported: with previous {a:1,b:2} and
        // current {a:1}, deleted("b") is called.
        for (String name : this.lastLoadStatus.keySet()) {
            if (loadStatus.containsKey(name)) {
                continue;
            }
            callback.deleted(name);
        }
    }

    private void handleUpsert(Callback<V> callback, Map<String, Long> loadStatus) {
        for (String name : loadStatus.keySet()) {
            Long modifiedTime = loadStatus.get(name);
            Long lastRecordModifiedTime = this.lastLoadStatus.get(name);
            // With previous {a:1} and current {a:2,c:5}, both a and c are loaded, c because its
            // previous time is null.
            if (!isChanged(modifiedTime, lastRecordModifiedTime)) {
                continue;
            }
            try {
                V object = this.loadByName(name);
                if (object != null) {
                    callback.upserted(object);
                } else {
                    // A null parse result is only logged; its new time is still recorded, so the
                    // entry is not retried until it changes again.
                    logger.warn("Null: {}", name);
                }
            } catch (Exception e) {
                // keep the previous status so the entry is loaded again next time
                loadStatus.put(name, this.lastLoadStatus.get(name));
                // For a new entry the previous time is null, so the key is kept with null and the
                // next poll sees it as changed.
                callback.error(e, name);
            }
        }
    }

    private boolean isChanged(Long modifiedTime, Long lastRecordModifiedTime) {
        // equals against a null previous time returns false, so unseen names count as changed.
        return !modifiedTime.equals(lastRecordModifiedTime);
    }

    private V loadByName(String name) throws Exception {
        String content = reader.loadContent(this.space, name);
        return this.parse(name, content);
    }

    /**
     * Returning null skips the upsert, while throwing reports an error for that name.
     */
    protected abstract V parse(String name, String content) throws Exception;
}
