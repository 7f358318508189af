/*
 * A mutable bean holding a stored id, the checked value and an info text; the monitor biz layer
 * turns it into a CheckResultDTO with CheckResultDOConverter.
 */
package com.didichuxing.dps.monitor.client.domain;

import com.didichuxing.dps.common.domain.BaseDO;

/**
 * check_result 表的一行
 */
public class CheckResultDO extends BaseDO {

    private static final long serialVersionUID = -4045563337413062285L;

    private Long id;

    private String value;

    private String info;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
