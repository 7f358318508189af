/*
 * Implements the check API by running each request through the shared Biz.execute template, with a
 * new SimpleResult and this class's logger. The anonymous executor first requires a non-blank
 * value. It then looks that value up through CheckCoreService together with the user name and
 * converts the found domain object into the DTO placed on the result. A missing record marks the
 * result failed with DATA_NOT_EXIST rather than throwing.
 */
package com.didichuxing.dps.monitor.service.biz.impl;

import com.didichuxing.dps.common.exception.ArgsCheckException;
import com.didichuxing.dps.common.exception.DpsServiceException;
import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.result.SimpleResult;
import com.didichuxing.dps.common.support.template.Biz;
import com.didichuxing.dps.common.support.template.BizExecutor;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.monitor.client.domain.CheckResultDO;
import com.didichuxing.dps.monitor.client.request.CheckRequest;
import com.didichuxing.dps.monitor.client.result.dto.CheckResultDTO;
import com.didichuxing.dps.monitor.service.biz.BizCheckService;
import com.didichuxing.dps.monitor.service.common.converter.CheckResultDOConverter;
import com.didichuxing.dps.monitor.service.core.CheckCoreService;

import java.sql.SQLException;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Check相关业务服务实现
 */
@Component
public class BizCheckServiceImpl implements BizCheckService {

    private static final Logger LOGGER = LoggerFactory.getLogger(BizCheckServiceImpl.class);

    @Resource
    private CheckCoreService checkCoreService;

    @Override
    public SimpleResult<CheckResultDTO> invoke(CheckRequest request) {
        // Names this method in the error log written when the lookup finds nothing.
        ServiceId serviceId = ServiceId.create(this, "invoke");
        return Biz.execute(request, Results.newSimpleResult(), LOGGER, new BizExecutor<CheckRequest, SimpleResult<CheckResultDTO>>() {

            @Override
            public void beforeExecute(CheckRequest request, SimpleResult<CheckResultDTO> result) throws ArgsCheckException, DpsServiceException {
                // Rejects a value that is null, empty or only whitespace, such as "  ". The user
                // name is not checked and goes to the lookup as it is.
                checkArgs(StringUtils.isNotBlank(request.getValue()), "require[value]");
            }

            @Override
            public void doExecute(CheckRequest request, SimpleResult<CheckResultDTO> result) throws DpsServiceException, SQLException {
                CheckResultDO checkResultDO = checkCoreService.getCheckResultDO(request.getUserName(), request.getValue());
                // A null record is marked failed and logged. The return then keeps it away from
                // the converter and the success step below.
                if (checkResultDO == null) {
                    Results.fail(result, ResultCodes.DATA_NOT_EXIST, "check value not exist[{}]", request.getValue());
                    error(LOGGER, serviceId, "check value not exist[{}]", request.getValue());
                    return;
                }

                CheckResultDTO checkResultDTO = new CheckResultDOConverter(checkResultDO).toCheckResultDTO();

                Results.success(result, checkResultDTO);
            }

        });
    }
}
