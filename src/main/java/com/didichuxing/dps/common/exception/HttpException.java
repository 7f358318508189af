package com.didichuxing.dps.common.exception;

/**
 * An HTTP call failed or its response could not be read.
 */
public class HttpException extends DpsException {

    private static final long serialVersionUID = 29813944699300L;

    public HttpException(String messageFormat, Object... args) {
        super(messageFormat, args);
    }

    public HttpException(Throwable cause, String messageFormat, Object... args) {
        super(cause, messageFormat, args);
    }
}
