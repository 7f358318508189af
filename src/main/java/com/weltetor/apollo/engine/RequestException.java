/*
 * Checked exception that carries only a message, with no cause.
 */
package com.weltetor.apollo.engine;

public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
