/*
 * API entry point for check requests: hands each one to BizCheckService through the Api.execute
 * template, with a fresh SimpleResult every time.
 */
package com.didichuxing.dps.demo.service.api.impl;

import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.result.SimpleResult;
import com.didichuxing.dps.common.support.template.Api;
import com.didichuxing.dps.demo.client.api.CheckApiService;
import com.didichuxing.dps.demo.client.request.CheckRequest;
import com.didichuxing.dps.demo.client.result.dto.CheckResultDTO;
import com.didichuxing.dps.demo.service.biz.BizCheckService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@Primary
public class CheckApiServiceImpl implements CheckApiService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CheckApiServiceImpl.class);

    @Resource
    private BizCheckService bizCheckService;

    @Override
    public SimpleResult<CheckResultDTO> invoke(final CheckRequest request) {
        // The lambda ignores apiRequest and passes the captured request to the biz layer.
        return Api.execute(
                request,
                Results.newSimpleResult(),
                LOGGER,
                apiRequest -> bizCheckService.invoke(request)
        );
    }
}
