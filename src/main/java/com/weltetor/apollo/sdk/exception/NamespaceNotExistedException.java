/*
 * Checked exception whose message names the namespace that was not found.
 */
package com.weltetor.apollo.sdk.exception;

public class NamespaceNotExistedException extends Exception {

    public NamespaceNotExistedException(String name) {
        super("Namespace not existed: " + name);
    }

}
