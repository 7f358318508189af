/*
 * Abstract unchecked base exception whose message is built by CommonUtils.formatString from a
 * format and arguments, optionally carrying an error code taken from a ResultCode. Stack traces
 * are captured only by the constructors that take a cause or a ResultCode; the no-argument and
 * message-only forms skip the costly stack walk through the overridden fillInStackTrace.
 */
package com.didichuxing.dps.common.exception;

import com.didichuxing.dps.common.lang.Assert;
import com.didichuxing.dps.common.result.ResultCode;
import com.didichuxing.dps.common.utils.CommonUtils;

public abstract class DpsException extends RuntimeException {

    private static final long serialVersionUID = 897353941033169096L;

    protected String          errorCode;

    protected boolean         fillStackTrace   = false;

    /**
     * Leaves errorCode null and records no stack trace.
     */
    public DpsException() {
        super();
    }

    /**
     * Message only: errorCode stays null and no stack trace is recorded.
     */
    public DpsException(String messageFormat, Object... args) {
        super(CommonUtils.formatString(messageFormat, args));
        this.fillStackTrace = false;
    }

    /**
     * A cause forces a stack trace even without an error code.
     */
    public DpsException(Throwable cause, String messageFormat, Object... args) {
        super(CommonUtils.formatString(messageFormat, args), cause);
        this.fillStackTrace = true;
        fillInStackTrace();
    }

    /**
     * Assert.notNull runs before resultCode.getCode() is read; errorCode holds that code, and a
     * later setErrorCode can still change it.
     */
    public DpsException(ResultCode resultCode, String messageFormat, Object... args) {
        super(CommonUtils.formatString(messageFormat, args));
        Assert.notNull(resultCode);
        this.fillStackTrace = true;
        fillInStackTrace();
        this.errorCode = resultCode.getCode();
    }

    public DpsException(Throwable cause, ResultCode resultCode, String messageFormat, Object... args) {
        super(CommonUtils.formatString(messageFormat, args), cause);
        Assert.notNull(resultCode);
        this.fillStackTrace = true;
        fillInStackTrace();
        this.errorCode = resultCode.getCode();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isFillStackTrace() {
        return fillStackTrace;
    }

    /**
     * 重写java.lang.Throwable#fillInStackTrace()
     * <p>
     * 放开构造函数super(message, cause, enableSuppression, writableStackTrace)则可以把stackTrace的信息置空
     *
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        // When the flag is false, the stack walk is skipped and this instance is returned
        // unchanged. The flag is still false while Throwable's constructor calls this, so the
        // constructors that set it call this again.
        if (!fillStackTrace) {
            return this;
        }
        return super.fillInStackTrace();
    }
}
