/*
 * Holds one ConfigListener per namespace and config name in a two-level map guarded by one lock,
 * and routes version updates from ConfCallback to them. getListener creates listeners lazily and
 * seeds them from the repository, while notify only reaches listeners that already exist.
 */
package com.weltetor.apollo.sdk.listener;

import com.weltetor.apollo.engine.model.toggles.Toggle;
import com.weltetor.apollo.sdk.handler.store.ToggleRepository;

import java.util.HashMap;
import java.util.Map;

public class ConfigListenerContainer {
    private final Object LOCK = new Object();
    private Map<String, Map<String, ConfigListener>> container = new HashMap<String, Map<String, ConfigListener>>(20);

    public ConfigListener getListener(String namespace, String config, ToggleRepository repository) {
        synchronized (LOCK) {
            if (!container.containsKey(namespace)) {
                container.put(namespace, new HashMap<String, ConfigListener>(50));
            }
            Map<String, ConfigListener> configListeners = container.get(namespace);
            // A new listener is seeded with the toggle's current version while the lock is held,
            // so a caller waiting with DEFAULT_VERSION returns at once if the toggle is already
            // loaded; with a null repository it keeps DEFAULT_VERSION.
            if (!configListeners.containsKey(config)) {
                ConfigListener newListener = new ConfigListener();
                configListeners.put(config, newListener);
                this.notifyIfConfigExisted(newListener, config, repository);
            }
            return configListeners.get(config);
        }
    }

    private void notifyIfConfigExisted(ConfigListener listener, String config, ToggleRepository repository) {
        if (repository == null) {
            return;
        }
        Toggle toggle = repository.getByName(config);
        if (toggle != null) {
            listener.notify(toggle.getVersion());
        }
    }

    /**
     * Updates for a namespace or config that no listener was requested for are dropped, not stored
     * for later.
     */
    public void notify(String namespace, String config, String version) {
        synchronized (LOCK) {
            if (!container.containsKey(namespace)) {
                return;
            }
            Map<String, ConfigListener> configListeners = container.get(namespace);
            if (!configListeners.containsKey(config)) {
                return;
            }
            ConfigListener listener = configListeners.get(config);
            listener.notify(version);
        }
    }

    /**
     * A delete sets the version back to DEFAULT_VERSION, which wakes any waiter holding a
     * non-empty version.
     */
    public void notifyDeleteAction(String namespace, String config) {
        this.notify(namespace, config, ConfigListener.DEFAULT_VERSION);
    }
}
