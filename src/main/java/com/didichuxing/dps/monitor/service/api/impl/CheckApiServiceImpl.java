/*
 * Public check API: each request goes through the Api.execute template to BizCheckService, and
 * that template's SimpleResult is returned to the caller.
 */
package com.didichuxing.dps.monitor.service.api.impl;

import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.result.SimpleResult;
import com.didichuxing.dps.common.support.template.Api;
import com.didichuxing.dps.monitor.client.api.CheckApiService;
import com.didichuxing.dps.monitor.client.request.CheckRequest;
import com.didichuxing.dps.monitor.client.result.dto.CheckResultDTO;
import com.didichuxing.dps.monitor.service.biz.BizCheckService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * check相关API
 */
@Component
@Primary
public class CheckApiServiceImpl implements CheckApiService {

    /**
     * This logger is handed to Api.execute for the template's own logging.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CheckApiServiceImpl.class);

    @Resource
    private BizCheckService bizCheckService;

    @Override
    public SimpleResult<CheckResultDTO> invoke(CheckRequest request) {
        // The lambda ignores its argument and uses the captured request. Each call starts from a
        // fresh result.
        return Api.execute(request, Results.newSimpleResult(), LOGGER, apiRequest -> bizCheckService.invoke(request));
    }
}
