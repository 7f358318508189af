/*
 * Concrete DpsException that adds no state. Each constructor passes straight to the matching
 * parent constructor, so the no-argument and message-only forms skip the stack trace while the
 * cause and ResultCode forms capture one.
 */
package com.didichuxing.dps.common.exception;

import com.didichuxing.dps.common.result.ResultCode;

public class DpsServiceException extends DpsException {

    private static final long serialVersionUID = 468790656163041610L;

    public DpsServiceException() {
        super();
    }

    public DpsServiceException(String messageFormat, Object... args) {
        super(messageFormat, args);
    }

    public DpsServiceException(Throwable cause, String messageFormat, Object... args) {
        super(cause, messageFormat, args);
    }

    public DpsServiceException(ResultCode resultCode, String messageFormat, Object... args) {
        super(resultCode, messageFormat, args);
    }

    public DpsServiceException(Throwable cause, ResultCode resultCode, String messageFormat, Object... args) {
        super(cause, resultCode, messageFormat, args);
    }
}
