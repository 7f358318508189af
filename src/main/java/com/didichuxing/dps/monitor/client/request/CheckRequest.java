/*
 * The request carries the value to check, while BaseRequest supplies the user name; a blank value
 * is rejected by the monitor BizCheckServiceImpl.
 */
package com.didichuxing.dps.monitor.client.request;

import com.didichuxing.dps.common.request.BaseRequest;

/**
 * 校验请求
 */
public class CheckRequest extends BaseRequest {

    private static final long serialVersionUID = -1553627427785404516L;

    /**
     * 待校验的值
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
