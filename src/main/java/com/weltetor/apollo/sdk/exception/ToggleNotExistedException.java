/*
 * Checked exception naming a missing toggle; DegradeHandler throws it and answers it by asking the
 * reporter for the toggle.
 */
package com.weltetor.apollo.sdk.exception;

public class ToggleNotExistedException extends Exception {

    public ToggleNotExistedException(String name) {
        super("Toggle not existed: " + name);
    }
}
