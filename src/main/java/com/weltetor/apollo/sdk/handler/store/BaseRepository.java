/*
 * Keeps a concurrent map from key to loaded value plus its LoadStatus, filled by a Loader's
 * callbacks. startWatch registers a callback that sends upserts to the subclass's put(V),
 * deletions to delete, errors to handlerError, and each finished load to reportConsumedStatus,
 * which reports every entry's load time and version to the Reporter. Subclasses supply put(V) and
 * handlerError and call startWatch themselves; NamespaceRepository does so in its constructor.
 * Reads go straight to the map.
 */
package com.weltetor.apollo.sdk.handler.store;

import com.weltetor.apollo.sdk.handler.Loader;
import com.weltetor.apollo.sdk.handler.Reporter;
import com.weltetor.apollo.sdk.handler.Repository;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRepository<V> implements Repository<V> {
    protected volatile ConcurrentMap<String, Bean<V>> index;
    protected final Logger logger;
    protected final Loader<V> loader;
    protected final Reporter reporter;
    protected final String space;

    public BaseRepository(Loader<V> loader, Reporter reporter, String space) {
        this.logger = LoggerFactory.getLogger(getClass());
        this.index = new ConcurrentHashMap<String, Bean<V>>();
        this.loader = loader;
        this.reporter = reporter;
        this.space = space;
    }

    protected void startWatch() {
        logger.info("start watch {}", space);
        loader.watch(new Loader.Callback<V>() {
            @Override
            public void upserted(V v) {
                BaseRepository.this.put(v);
            }

            @Override
            public void deleted(String id) {
                BaseRepository.this.delete(id);
            }

            @Override
            public void error(Throwable t, String... args) {
                BaseRepository.this.handlerError(t, args);
            }

            @Override
            public void finished() {
                BaseRepository.this.reportConsumedStatus();
            }
        });
    }

    @Override
    public void delete(String id) {
        logger.info("Delete {}", id);
        index.remove(id);
    }

    @Override
    public V get(String key) {
        Bean<V> bean = index.get(key);
        // A missing key gives a null bean, which Bean.convert turns into null.
        return Bean.convert(bean);
    }

    @Override
    public List<V> values() {
        // Bean.convert builds a new list, so callers get a copy of the values present at this
        // moment rather than a live view.
        return Bean.convert(index.values());
    }

    @Override
    public boolean contains(String key) {
        return index.containsKey(key);
    }

    @Override
    public int size() {
        return index.size();
    }

    @Override
    public void close() throws IOException {
        // Only the loader is closed; the index keeps its entries.
        loader.close();
    }

    protected abstract void handlerError(Throwable t, String... args);

    protected void reportConsumedStatus() {
        // A snapshot is iterated so an entry deleted during reporting cannot make
        // indexSnapshot.get(name) return null.
        HashMap<String, Bean<V>> indexSnapshot = new HashMap<String, Bean<V>>(index);
        for (String name : indexSnapshot.keySet()) {
            LoadStatus loadStatus = indexSnapshot.get(name).getLoadStatus();
            reporter.reportLoadStatus(space, name, loadStatus.getLastLoadTime(), loadStatus.getLastLoadVersion());
        }
    }

    protected void put(V v, String key, long version) {
        // lastLoadTime is the wall-clock time of this insert. A put with an existing key replaces
        // the whole bean, status included.
        LoadStatus loadStatus = new LoadStatus(System.currentTimeMillis(), version);
        Bean<V> bean = new Bean<V>(loadStatus, v);
        index.put(key, bean);
    }
}
