/*
 * Common contract for API results: a success flag plus a trace id that can be set and read.
 */
package com.didichuxing.dps.common.result;

public interface ApiResult {

    boolean isSuccess();

    void setTraceId(String traceId);

    String getTraceId();

}
