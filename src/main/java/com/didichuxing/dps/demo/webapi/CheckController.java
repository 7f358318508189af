/*
 * Exposes two HTTP endpoints. /check/v1 binds the request parameters into a CheckRequest and
 * returns whatever the injected CheckApiService gives back. /checkpreload answers with a fixed
 * result wrapping 200 and never touches the service.
 */
package com.didichuxing.dps.demo.webapi;

import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.result.SimpleResult;
import com.didichuxing.dps.demo.client.api.CheckApiService;
import com.didichuxing.dps.demo.client.request.CheckRequest;
import com.didichuxing.dps.demo.client.result.dto.CheckResultDTO;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CheckController {

    @Resource
    private CheckApiService checkService;

    @RequestMapping("/check/v1")
    public SimpleResult<CheckResultDTO> check(CheckRequest req) {
        return checkService.invoke(req);
    }

    // 预加载，判断存活
    @RequestMapping("/checkpreload")
    public SimpleResult<Integer> checkpreload() {
        return Results.newSimpleResult(200);
    }

}
