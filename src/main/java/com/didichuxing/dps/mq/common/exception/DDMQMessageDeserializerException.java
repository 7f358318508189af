/*
 * Unchecked exception thrown when a message body cannot be parsed into the requested Java type.
 * DDMQMessageProcessor throws it from convert, and the catch in its processInternal turns it into
 * a FAIL result.
 */
package com.didichuxing.dps.mq.common.exception;

public class DDMQMessageDeserializerException extends RuntimeException {

    private static final long serialVersionUID = 6990673178281428709L;

    public DDMQMessageDeserializerException() {
        super();
    }

    public DDMQMessageDeserializerException(String message) {
        super(message);
    }

    public DDMQMessageDeserializerException(String message, Throwable cause) {
        super(message, cause);
    }

    public DDMQMessageDeserializerException(Throwable cause) {
        super(cause);
    }

    public DDMQMessageDeserializerException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
