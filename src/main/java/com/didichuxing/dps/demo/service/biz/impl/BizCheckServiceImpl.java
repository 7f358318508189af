/*
 * Handles a check request. Biz.execute calls the executor's beforeExecute to validate the value,
 * then doExecute to look up the stored row by user name and value. A missing row fails the result
 * with DATA_NOT_EXIST, while a found row is converted to a DTO and marked successful.
 */
package com.didichuxing.dps.demo.service.biz.impl;

import com.didichuxing.dps.common.exception.ArgsCheckException;
import com.didichuxing.dps.common.exception.DpsServiceException;
import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.result.SimpleResult;
import com.didichuxing.dps.common.support.template.Biz;
import com.didichuxing.dps.common.support.template.BizExecutor;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.demo.client.domain.CheckResultDO;
import com.didichuxing.dps.demo.client.request.CheckRequest;
import com.didichuxing.dps.demo.client.result.dto.CheckResultDTO;
import com.didichuxing.dps.demo.service.biz.BizCheckService;
import com.didichuxing.dps.demo.service.common.converter.CheckResultDOConverter;
import com.didichuxing.dps.demo.service.core.CheckCoreService;

import java.sql.SQLException;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class BizCheckServiceImpl implements BizCheckService {

    private static final Logger LOGGER = LoggerFactory.getLogger(BizCheckServiceImpl.class);

    @Resource
    private CheckCoreService checkCoreService;

    @Override
    public SimpleResult<CheckResultDTO> invoke(final CheckRequest request) {

        // Created once per call and captured by the executor to tag its error log.
        final ServiceId serviceId = ServiceId.create(this, "invoke");
        return Biz.execute(request, Results.newSimpleResult(), LOGGER, new BizExecutor<CheckRequest, SimpleResult<CheckResultDTO>>() {
            @Override
            public void beforeExecute(final CheckRequest request, SimpleResult<CheckResultDTO> result) throws ArgsCheckException, DpsServiceException {
                // Fails when value is null, empty or only whitespace; the user name is not
                // checked.
                checkArgs(StringUtils.isNotBlank(request.getValue()), "require[value]");
            }

            @Override
            public void doExecute(CheckRequest request, SimpleResult<CheckResultDTO> result) throws DpsServiceException, SQLException {
                // The user name comes from BaseRequest and is passed on even when it is null.
                CheckResultDO checkResultDO = checkCoreService.getCheckResultDO(request.getUserName(), request.getValue());
                if (checkResultDO == null) {
                    // A missing row is reported through the result and the method returns normally
                    // rather than throwing.
                    Results.fail(result, ResultCodes.DATA_NOT_EXIST, "check value not exist[{}]", request.getValue());
                    error(LOGGER,serviceId,"check value not exist[{}]", request.getValue());
                    return;
                }
                CheckResultDTO checkResultDTO = new CheckResultDOConverter(checkResultDO).toCheckResultDTO();
                // The result is marked successful only on this path, after a row has been found
                // and converted.
                Results.success(result, checkResultDTO);
            }
        });
    }
}
