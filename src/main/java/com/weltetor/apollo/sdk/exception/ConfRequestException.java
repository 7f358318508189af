/*
 * Checked exception that ConfHandler throws internally for a missing namespace or config, a failed
 * user build or a failed toggle request, keeping the cause when there is one.
 */
package com.weltetor.apollo.sdk.exception;

public class ConfRequestException extends Exception {

    public ConfRequestException(String message) {
        super(message);
    }

    public ConfRequestException(Throwable cause) {
        super(cause);
    }

    public ConfRequestException(String message, Throwable cause) {
        super(message, cause);
    }

}
