/*
 * Receives toggle upserts and deletes, tagged with the repository space and the toggle name.
 */
package com.weltetor.apollo.sdk.listener;

public interface ListenerCallback {
    void onUpsert(String namespace, String name, String version);
    void onDelete(String namespace, String name);
}
