/*
 * Service-layer exception that adds nothing to DpsException. Each constructor forwards its
 * arguments unchanged, so the stack-trace and error-code rules of the base class apply as they
 * are. BizService catches this type, copies its error code onto the failed result and logs it.
 */
package com.didichuxing.dps.common.exception;

import com.didichuxing.dps.common.result.ResultCode;

/**
 * 服务层异常
 * 
 */
public class DpsServiceException extends DpsException {
    private static final long serialVersionUID = 468790656163041610L;

    /**
     * Leaves both the message and the error code null and never records a stack trace.
     */
    public DpsServiceException() {
        super();
    }

    public DpsServiceException(String messageFormat, Object... args) {
        super(messageFormat, args);
    }

    public DpsServiceException(Throwable cause, String messageFormat, Object... args) {
        super(cause, messageFormat, args);
    }

    public DpsServiceException(String errorCode, String messageFormat, Object... args) {
        super(errorCode, messageFormat, args);
    }

    public DpsServiceException(Throwable cause, String errorCode, String messageFormat,
                               Object... args) {
        super(cause, errorCode, messageFormat, args);
    }

    public DpsServiceException(ResultCode resultCode, String messageFormat, Object... args) {
        super(resultCode, messageFormat, args);
    }

    public DpsServiceException(Throwable cause, ResultCode resultCode, String messageFormat,
                               Object... args) {
        super(cause, resultCode, messageFormat, args);
    }

}
