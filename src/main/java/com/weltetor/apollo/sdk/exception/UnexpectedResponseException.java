/*
 * Checked exception whose message holds a response code and text: code 500 with "busy" reads
 * "Unexpected response, code is 500, message is busy".
 */
package com.weltetor.apollo.sdk.exception;

public class UnexpectedResponseException extends Exception {
    private static final String FORMAT = "Unexpected response, code is %d, message is %s";

    public UnexpectedResponseException(int code, String message) {
        super(String.format(FORMAT, code, message));
    }
}
