/*
 * Exposes the check API over HTTP by handing the bound request straight to CheckApiService. It
 * also has a preload endpoint that answers without calling the service.
 */
package com.didichuxing.dps.monitor.webapi;

import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.result.SimpleResult;
import com.didichuxing.dps.monitor.client.api.CheckApiService;
import com.didichuxing.dps.monitor.client.request.CheckRequest;
import com.didichuxing.dps.monitor.client.result.dto.CheckResultDTO;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CheckController {
    @Resource
    private CheckApiService checkService;

    /**
     * Having no method attribute, this mapping accepts any HTTP method. CheckRequest is bound from
     * request parameters.
     */
    @RequestMapping("/check/v1")
    public SimpleResult<CheckResultDTO> check(CheckRequest request) {
        return checkService.invoke(request);
    }

    @RequestMapping("/checkpreload")
    public SimpleResult<Integer> checkpreload() {
        // Builds a result from the constant 200 without doing any work.
        return Results.newSimpleResult(200);
    }
}
