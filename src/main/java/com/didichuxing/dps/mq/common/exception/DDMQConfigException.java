/*
 * Unchecked exception for invalid DDMQ settings, such as an unsupported environment, a missing
 * consumer config bean or a missing group name.
 */
package com.didichuxing.dps.mq.common.exception;

public class DDMQConfigException extends RuntimeException{

    private static final long serialVersionUID = -2268993923484811123L;

    public DDMQConfigException() {
        super();
    }

    public DDMQConfigException(String message) {
        super(message);
    }

    public DDMQConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public DDMQConfigException(Throwable cause) {
        super(cause);
    }

    /**
     * Exposes the full RuntimeException constructor so callers can turn off suppression or
     * stack-trace capture.
     */
    public DDMQConfigException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
