/*
 * Wraps a CheckResultDO and turns it into a new CheckResultDTO by copying the bean properties of
 * one onto the other.
 */
package com.didichuxing.dps.demo.service.common.converter;

import com.didichuxing.dps.demo.client.domain.CheckResultDO;
import com.didichuxing.dps.demo.client.result.dto.CheckResultDTO;

import org.springframework.beans.BeanUtils;

/**
 * CheckResultDOConverter
 *
 */
public class CheckResultDOConverter extends BaseConverter<CheckResultDO> {

    public CheckResultDOConverter(CheckResultDO source) {
        super(source);
    }

    public CheckResultDTO toCheckResultDTO(){
        CheckResultDTO resultDTO = new CheckResultDTO();
        // Spring's BeanUtils copies only the properties that the two classes share by name and
        // compatible type, so any other DTO fields keep their defaults.
        BeanUtils.copyProperties(source,resultDTO);

        return resultDTO;
    }

}
