/*
 * Forwards repository upserts and deletes to a ConfigListenerContainer after turning the
 * repository space into the container's namespace key.
 */
package com.weltetor.apollo.sdk.listener;

public class ConfCallback implements ListenerCallback {
    private ConfigListenerContainer configListenerContainer;

    public ConfCallback(ConfigListenerContainer configListenerContainer) {
        this.configListenerContainer = configListenerContainer;
    }

    @Override
    public void onUpsert(String namespace, String name, String version) {
        String space = getConfSpace(namespace);
        this.configListenerContainer.notify(space, name, version);
    }

    @Override
    public void onDelete(String namespace, String name) {
        String space = getConfSpace(namespace);
        this.configListenerContainer.notifyDeleteAction(space, name);
    }

    /**
     * Removes the first "conf/" wherever it occurs, so "conf/shop" becomes "shop"; a namespace
     * without it is passed on unchanged.
     */
    private String getConfSpace(String namespace) {
        return namespace.replaceFirst("conf/", "");
    }
}
