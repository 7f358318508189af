/*
 * Holds an optional error code next to a message built by CommonUtils.formatString from a format
 * and arguments, and decides whether a stack trace is captured. Subclasses forward their
 * constructors here. BizService reads getErrorCode to copy the code onto a failed result.
 */
package com.didichuxing.dps.common.exception;

import com.didichuxing.dps.common.lang.Assert;
import com.didichuxing.dps.common.result.ResultCode;
import com.didichuxing.dps.common.utils.CommonUtils;

/**
 * Base for service exceptions. Constructors taking a cause or a ResultCode set fillStackTrace to
 * true and then record the stack trace, and the message-only ones leave it false.
 */
public abstract class DpsException extends RuntimeException {
    private static final long serialVersionUID = 897353941033169096L;

    /**
     * Read by fillInStackTrace. It is still false while the Throwable constructor runs, so the
     * trace capture made inside super(...) is skipped.
     */
    protected boolean fillStackTrace = false;

    protected String errorCode;

    public DpsException() {
    }

    public DpsException(String messageFormat, Object... args) {
        super(CommonUtils.formatString(messageFormat, args));
        this.fillStackTrace = false;
    }

    public DpsException(Throwable cause, String messageFormat, Object... args) {
        super(CommonUtils.formatString(messageFormat, args), cause);
        this.fillStackTrace = true;
        // This explicit call is needed because the one made inside super(...) ran before the flag
        // became true.
        fillInStackTrace();
    }

    /**
     * A call with two String arguments, such as ("a", "b"), binds to this overload rather than the
     * format-only one, so the first string becomes the error code.
     */
    public DpsException(String errorCode, String messageFormat, Object... args) {
        super(CommonUtils.formatString(messageFormat, args));
        this.fillStackTrace = false;
        this.errorCode = errorCode;
    }

    public DpsException(Throwable cause, String errorCode, String messageFormat, Object... args) {
        super(CommonUtils.formatString(messageFormat, args), cause);
        this.fillStackTrace = true;
        fillInStackTrace();
        this.errorCode = errorCode;
    }

    public DpsException(ResultCode resultCode, String messageFormat, Object... args) {
        super(CommonUtils.formatString(messageFormat, args));
        Assert.notNull(resultCode);
        this.fillStackTrace = true;
        fillInStackTrace();
        this.errorCode = resultCode.getCode();
    }

    public DpsException(Throwable cause, ResultCode resultCode, String messageFormat,
                        Object... args) {
        super(CommonUtils.formatString(messageFormat, args), cause);
        Assert.notNull(resultCode);
        this.fillStackTrace = true;
        fillInStackTrace();
        this.errorCode = resultCode.getCode();
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        if (false == fillStackTrace) {
            return this;
        }
        return super.fillInStackTrace();
    }

}
