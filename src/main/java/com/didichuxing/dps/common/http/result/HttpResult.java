/*
 * Carries the outcome of one HTTP call: the status code, the response headers, and the parsed body
 * as data. It starts out successful; HttpComponent marks it failed for any status other than 200
 * and fills in data only for 200.
 */
package com.didichuxing.dps.common.http.result;

import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.result.SimpleResult;

import java.util.HashMap;
import java.util.Map;

/**
 * http请求结果：http状态码、响应header及解析后的响应数据
 */
public class HttpResult<T> extends SimpleResult<T> {

    private static final long   serialVersionUID = -2934176519546102917L;

    private int                 statusCode;
    /**
     * HttpComponent joins repeated response headers with ";"; setHeader overwrites an existing
     * name.
     */
    private Map<String, String> headers          = new HashMap<>();

    /**
     * 新建的结果是成功的，请求失败时由{@link Results#fail}改为失败
     */
    public HttpResult() {
        Results.success(this);
    }

    /**
     * False for every non-200 result, and also for a 200 whose body parsed to null.
     */
    public boolean isDataPresent() {
        return getData() != null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * 请求失败的返回码
     */
    public interface ReturnCode {
        /**
         * 请求未得到响应，如连接失败
         */
        int HTTP_ERROR_REQUEST        = -400;
        /**
         * http状态码不是200
         */
        int HTTP_ERROR_STATUS_NOT_OK  = -401;
        /**
         * 响应无法解析为目标类型
         */
        int HTTP_ERROR_PARSE_RESPONSE = -402;
    }
}
