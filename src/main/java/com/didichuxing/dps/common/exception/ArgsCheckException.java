package com.didichuxing.dps.common.exception;

import com.didichuxing.dps.common.result.ResultCode;

/**
 * A request argument failed its check; BizService turns it into an ILLEGAL_PARAM result.
 */
public class ArgsCheckException extends DpsException {

    private static final long serialVersionUID = 23683491516797L;

    public ArgsCheckException(ResultCode resultCode, String messageFormat, Object... args) {
        super(resultCode, messageFormat, args);
    }
}
