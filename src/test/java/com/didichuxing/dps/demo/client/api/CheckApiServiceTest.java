/*
 * Calls the check API through the Spring test context. One case expects the value 200 to succeed,
 * and the other expects an unknown value to return the DATA_NOT_EXIST code.
 */
package com.didichuxing.dps.demo.client.api;

import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.result.SimpleResult;
import com.didichuxing.dps.demo.TestBase;
import com.didichuxing.dps.demo.client.request.CheckRequest;
import com.didichuxing.dps.demo.client.result.dto.CheckResultDTO;

import javax.annotation.Resource;

import org.junit.Test;

public class CheckApiServiceTest extends TestBase {

    @Resource
    private CheckApiService checkApiService;

    @Test
    public void testInvoke() throws Exception {
        CheckRequest request = new CheckRequest();
        request.setValue("200");
        SimpleResult<CheckResultDTO> result = checkApiService.invoke(request);
        test(result, result.isSuccess());
    }

    @Test
    public void testInvokeNotExist() throws Exception {
        CheckRequest request = new CheckRequest();
        request.setValue("no-such-value");
        SimpleResult<CheckResultDTO> result = checkApiService.invoke(request);
        // The expected code is on the left of equals, so a null result code fails the condition
        // instead of throwing.
        test(result, ResultCodes.DATA_NOT_EXIST.getCode().equals(result.getCode()));
    }
}
