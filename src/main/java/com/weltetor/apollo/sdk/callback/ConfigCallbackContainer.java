/*
 * Keeps two kinds of listeners behind one lock: Runnable callbacks filed by namespace and then
 * config name, and a list of global ConfigChangeCallback listeners. Registration appends under the
 * lock. Both getters hand back copies made under the lock, so callers can iterate while other
 * threads keep registering.
 */
package com.weltetor.apollo.sdk.callback;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigCallbackContainer {
    /**
     * One monitor guards both collections, so a registration and a snapshot never interleave.
     */
    private final Object LOCK = new Object();
    // namespace -> (config -> runnables)
    private Map<String, Map<String, List<Runnable>>> container = Maps.newHashMap();
    private List<ConfigChangeCallback> globalCallback = Lists.newArrayList();

    public void addCallback(String namespace, String config, Runnable callback) {
        synchronized (LOCK) {
            // The inner map and list are created on first use. Registering the same Runnable twice
            // stores it twice, and it will then run twice.
            if (!container.containsKey(namespace)) {
                container.put(namespace, new HashMap<>());
            }
            Map<String, List<Runnable>> configCallbacks = container.get(namespace);
            if (!configCallbacks.containsKey(config)) {
                configCallbacks.put(config, new ArrayList<>());
            }
            List<Runnable> callbacks = configCallbacks.get(config);
            callbacks.add(callback);
        }
    }

    public void addCallback(ConfigChangeCallback configChangeCallback) {
        synchronized (LOCK) {
            globalCallback.add(configChangeCallback);
        }
    }

    public List<ConfigChangeCallback> getGlobalCallback() {
        synchronized (LOCK) {
            return new ArrayList<>(globalCallback);
        }
    }

    /**
     * An unknown namespace or config gives a new empty list rather than null, so callers can loop
     * without checks.
     */
    public List<Runnable> getCallbacks(String namespace, String config) {
        List<Runnable> callbacks = new ArrayList<>();
        synchronized (LOCK) {
            if (!container.containsKey(namespace)) {
                return callbacks;
            }
            Map<String, List<Runnable>> configCallbacks = container.get(namespace);
            if (!configCallbacks.containsKey(config)) {
                return callbacks;
            }
            return new ArrayList<>(configCallbacks.get(config));
        }
    }
}
