/*
 * Turns the CheckResultDO handed to BaseConverter into a fresh CheckResultDTO.
 */
package com.didichuxing.dps.monitor.service.common.converter;

import com.didichuxing.dps.monitor.client.domain.CheckResultDO;
import com.didichuxing.dps.monitor.client.result.dto.CheckResultDTO;

import org.springframework.beans.BeanUtils;

public class CheckResultDOConverter  extends BaseConverter<CheckResultDO> {

    public CheckResultDOConverter(CheckResultDO source) {
        super(source);
    }

    public CheckResultDTO toCheckResultDTO() {
        CheckResultDTO resultDTO = new CheckResultDTO();
        // Only properties with matching names and assignable types are copied; DTO fields with no
        // counterpart keep their defaults.
        BeanUtils.copyProperties(source, resultDTO);
        return resultDTO;
    }

}
