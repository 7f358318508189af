/*
 * BaseResult that also carries one data value of type T, which is null unless set.
 */
package com.didichuxing.dps.common.result;

/**
 * Result carrying one data object.
 */
public class SimpleResult<T> extends BaseResult {

    private static final long serialVersionUID = -6474165452406960640L;

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
