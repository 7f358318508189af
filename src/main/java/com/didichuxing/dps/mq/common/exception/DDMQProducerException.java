/*
 * Unchecked exception for the producer side of DDMQ, with the usual set of RuntimeException
 * constructors.
 */
package com.didichuxing.dps.mq.common.exception;

public class DDMQProducerException extends RuntimeException {


    private static final long serialVersionUID = 3919586721304898404L;

    /**
     * Leaves the message and cause null, the same as calling super() explicitly.
     */
    public DDMQProducerException() {
    }

    public DDMQProducerException(String message) {
        super(message);
    }

    public DDMQProducerException(String message, Throwable cause) {
        super(message, cause);
    }

    public DDMQProducerException(Throwable cause) {
        super(cause);
    }

    public DDMQProducerException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
