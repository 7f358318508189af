/*
 * Dispatches config-change notifications to a thread pool. execute strips a leading "conf/" from
 * the namespace, looks up the Runnables registered for that namespace and config, and submits each
 * one. It then submits every global callback, so no callback runs on the caller's thread. After
 * shutDown the container field is null, so any later addCallback or execute throws
 * NullPointerException; a null namespace also throws in getNamespace.
 */
package com.weltetor.apollo.sdk.callback;

import com.weltetor.apollo.engine.common.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConfigCallbackExecutor {
    private ConfigCallbackContainer callbackContainer = new ConfigCallbackContainer();
    private ExecutorService executorService;

    public ConfigCallbackExecutor() {
        // A single named thread runs the callbacks one at a time, in the order they were
        // submitted.
        executorService = Executors.newSingleThreadExecutor(new NamedThreadFactory("config-callback-executor"));
    }

    public ConfigCallbackExecutor(int nThread) {
        executorService = Executors.newFixedThreadPool(nThread, new NamedThreadFactory("config-callback-executor"));
    }

    public void addCallback(String namespace, String config, Runnable callback) {
        callbackContainer.addCallback(namespace, config, callback);
    }

    public void addCallback(ConfigChangeCallback configChangeCallback) {
        callbackContainer.addCallback(configChangeCallback);
    }

    public void execute(String namespace, String config) {
        String ns = getNamespace(namespace);
        List<Runnable> callbacks = callbackContainer.getCallbacks(ns, config);
        for (Runnable callback : callbacks) {
            executorService.submit(callback);
        }
        // Global callbacks receive the namespace exactly as passed, with any "conf/" prefix still
        // on it, unlike the lookup above.
        executeGlobalCallback(namespace, config);
    }

    public void shutDown() {
        executorService.shutdown();
        callbackContainer = null;
    }

    private void executeGlobalCallback(final String namespace, final String config) {
        List<ConfigChangeCallback> configChangeCallbacks = callbackContainer.getGlobalCallback();
        for (final ConfigChangeCallback callback : configChangeCallbacks) {
            executorService.submit(
                    new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(namespace, config);
                        }
                    }
            );
        }

    }

    /**
     * Because startsWith has already matched, replaceFirst removes only the leading prefix:
     * "conf/shop" becomes "shop", and "shop" is returned unchanged.
     */
    private String getNamespace(String space) {
        // remove conf/ prefix in space name
        if (space.startsWith("conf/")) {
            return space.replaceFirst("conf/", "");
        }
        return space;
    }
}
