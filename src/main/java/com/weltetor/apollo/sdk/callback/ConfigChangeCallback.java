/*
 * Global listener, told the namespace and config name of every change that passes through the
 * executor.
 */
package com.weltetor.apollo.sdk.callback;

public abstract class ConfigChangeCallback {
    public abstract void callback(String namespace, String config);
}
