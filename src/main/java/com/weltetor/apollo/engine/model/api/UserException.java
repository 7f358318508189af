/*
 * Checked exception for an invalid User build, such as a blank key.
 */
package com.weltetor.apollo.engine.model.api;

public class UserException extends Exception {
    public UserException(String message) {
        super(message);
    }
}
