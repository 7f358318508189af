/*
 * Unchecked exception raised when consumer registration conflicts, such as two listener beans
 * claiming the same group and topic pair.
 */
package com.didichuxing.dps.mq.common.exception;

public class DDMQConsumerException extends RuntimeException {

    private static final long serialVersionUID = 6990673178281428709L;

    public DDMQConsumerException() {
        super();
    }

    public DDMQConsumerException(String message) {
        super(message);
    }

    public DDMQConsumerException(String message, Throwable cause) {
        super(message, cause);
    }

    public DDMQConsumerException(Throwable cause) {
        super(cause);
    }

    /**
     * Passes both flags to RuntimeException, which can then skip suppressed-exception tracking and
     * stack-trace filling.
     */
    public DDMQConsumerException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
