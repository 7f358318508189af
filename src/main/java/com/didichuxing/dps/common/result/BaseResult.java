/*
 * Mutable, serializable result bean. Results fills in the success flag, code and message on
 * success or failure, and the trace id is exposed through ApiResult.
 */
package com.didichuxing.dps.common.result;

import com.didichuxing.dps.common.lang.ToString;

/**
 * Result of a service call: success flag, result code and message, and the trace id of the call.
 */
public class BaseResult extends ToString implements ApiResult {

    private static final long serialVersionUID = 3254806513727390466L;

    /**
     * Starts false, so a result built directly rather than through Results reads as failed until
     * it is marked.
     */
    private boolean success;
    private String code;
    private String message;
    private String traceId;

    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getTraceId() {
        return traceId;
    }

    @Override
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
