/*
 * Keeps the toggles of one space in a ToggleIndex and serves lookups by name, by list of names and
 * by namespace from it. Loads arrive through put and delete, and each constructor calls
 * startWatch() from BaseRepository last. Each stored or removed toggle is announced first to the
 * optional ListenerCallback, then to the optional ConfigCallbackExecutor, both with the
 * repository's space. Load failures are logged and reported through handlerError, and
 * reportConsumedStatus sends each indexed bean's load status to the Reporter.
 */
package com.weltetor.apollo.sdk.handler.store;

import com.weltetor.apollo.engine.IToggleProvider;
import com.weltetor.apollo.engine.model.toggles.Toggle;
import com.weltetor.apollo.sdk.callback.ConfigCallbackExecutor;
import com.weltetor.apollo.sdk.handler.Loader;
import com.weltetor.apollo.sdk.handler.Reporter;
import com.weltetor.apollo.sdk.listener.ListenerCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.annotation.ThreadSafe;

@ThreadSafe
public class ToggleRepository extends BaseRepository<Toggle> implements IToggleProvider {
    /**
     * Every lookup and write in this class goes through this one index; volatile makes any write
     * of the reference visible to all reading threads.
     */
    private volatile ToggleIndex index = new ToggleIndex();
    private ListenerCallback listenerCallback;
    private ConfigCallbackExecutor callbackExecutor;
    public static final String ERROR_FORMAT = "Failed load toggle: %s";

    public ToggleRepository(final Loader loader, final Reporter reporter, String space) {
        super(loader, reporter, space);
        startWatch();
    }

    public ToggleRepository(final Loader loader, final Reporter reporter, String space, ListenerCallback listenerCallback) {
        super(loader, reporter, space);
        this.listenerCallback = listenerCallback;
        startWatch();
    }

    public ToggleRepository(final Loader loader, final Reporter reporter, String space,
                            ListenerCallback listenerCallback, ConfigCallbackExecutor configCallbackExecutor) {
        super(loader, reporter, space);
        // Both callbacks are assigned before startWatch(), so any put reached once watching begins
        // can already notify them.
        this.listenerCallback = listenerCallback;
        this.callbackExecutor = configCallbackExecutor;
        startWatch();
    }

    public void setCallbackExecutor(ConfigCallbackExecutor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
    }

    public void stopWatch() {
        loader.stopWatch();
    }

    public Toggle getByName(String name) {
        return index.get(name);
    }

    /**
     * Gives one entry per given name, in the same order, holding whatever index.get returns for
     * it; names missing from the index are not dropped.
     */
    public List<Toggle> getByNames(String[] names) {
        List<Toggle> toggles = new ArrayList<>();
        for (String name : names) {
            toggles.add(index.get(name));
        }
        return toggles;
    }

    public List<Toggle> getByNamespace(String namespace) {
        return index.getByNamespace(namespace);
    }

    @Override
    public void put(Toggle toggle) {
        logger.info("{} Put toggle: {}, version:{}", space, toggle.getName(), toggle.getLastModifyTime());
        // The index is updated before listeners run, so a listener that reads the toggle back gets
        // the new one. A toggle the index did not store is not announced.
        if (index.put(toggle)) {
            notifyToggleUpdated(toggle);
        }
    }

    /**
     * The listener gets the toggle's version along with its name, while the executor gets only
     * space and name.
     */
    private void notifyToggleUpdated(Toggle toggle) {
        if (this.listenerCallback != null) {
            String version = toggle.getVersion();
            this.listenerCallback.onUpsert(space, toggle.getName(), version);
        }
        if (this.callbackExecutor != null) {
            this.callbackExecutor.execute(space, toggle.getName());
        }
    }

    public Toggle get(String key){
        return index.get(key);
    }
    public List<Toggle> values(){
        return index.toggles();
    }
    public boolean contains(String key){
        return index.get(key) != null;
    }
    public int size(){
        return index.toggles().size();
    }

    /**
     * args[0] fills the %s of ERROR_FORMAT, so callers must pass at least one argument; the
     * message is logged with the throwable and also sent to the reporter.
     */
    @Override
    protected void handlerError(Throwable t, String... args) {
        String errorMsg = String.format(ERROR_FORMAT, args[0]);
        logger.error(errorMsg, t);
        reporter.reportError(errorMsg);
    }


    /**
     * The delete is announced without checking that the id was present, so removing an unknown id
     * still fires onDelete and the executor.
     */
    public void delete(String id){
        logger.info("Remove toggle: {}", id);
        index.remove(id);
        notifyToggleDeleted(id);
    }

    private void notifyToggleDeleted(String name) {
        if (this.listenerCallback != null) {
            this.listenerCallback.onDelete(space, name);
        }
        if (this.callbackExecutor != null) {
            this.callbackExecutor.execute(space, name);
        }
    }

    /**
     * Sends one load-status report per bean, with the toggle name and the last load time and
     * version from its load status.
     */
    @Override
    protected void reportConsumedStatus() {
        if (index == null) {
            return;
        }
        List<Bean<Toggle>> beans = index.getAllBeans();
        for (Bean<Toggle> toggleBean : beans) {
            reporter.reportLoadStatus(space, toggleBean.getObject().getName(),
                    toggleBean.getLoadStatus().getLastLoadTime(),
                    toggleBean.getLoadStatus().getLastLoadVersion());
        }
    }
}
