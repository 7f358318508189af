package com.didichuxing.dps.common.exception;

import com.didichuxing.dps.common.result.ResultCode;

/**
 * Exception of an Api service; ApiService turns it into a failed result with its error code.
 */
public class ApiException extends DpsException {

    private static final long serialVersionUID = 22997155924103L;

    public ApiException(String messageFormat, Object... args) {
        super(messageFormat, args);
    }

    public ApiException(ResultCode resultCode, String messageFormat, Object... args) {
        super(resultCode, messageFormat, args);
    }
}
