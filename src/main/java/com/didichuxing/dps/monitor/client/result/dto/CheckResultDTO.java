/*
 * Data sent back when a check succeeds: the value checked and its info text, filled from a
 * CheckResultDO by the converter.
 */
package com.didichuxing.dps.monitor.client.result.dto;

import com.didichuxing.dps.common.domain.BaseDTO;

/**
 * 校验结果
 */
public class CheckResultDTO extends BaseDTO {

    private static final long serialVersionUID = 4310567532781437702L;

    private String value;

    private String info;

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
