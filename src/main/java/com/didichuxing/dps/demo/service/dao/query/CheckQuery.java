/*
 * Criteria bean with one value field; the value is null until set, and nothing here validates it.
 */
package com.didichuxing.dps.demo.service.dao.query;

import com.didichuxing.dps.common.lang.ToString;

/**
 * check_result 查询条件
 */
public class CheckQuery extends ToString {

    private static final long serialVersionUID = 1873360339390207364L;

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
