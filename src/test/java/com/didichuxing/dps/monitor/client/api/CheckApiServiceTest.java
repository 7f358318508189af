/*
 * Calls the check API through the Spring context that TestBase starts. It then passes the result
 * and its success flag to the inherited test helper.
 */
package com.didichuxing.dps.monitor.client.api;

import com.didichuxing.dps.common.result.SimpleResult;
import com.didichuxing.dps.monitor.TestBase;
import com.didichuxing.dps.monitor.client.request.CheckRequest;
import com.didichuxing.dps.monitor.client.result.dto.CheckResultDTO;

import javax.annotation.Resource;

import org.junit.Test;

public class CheckApiServiceTest extends TestBase {

    @Resource
    private CheckApiService checkApiService;

    @Test
    public void testInvoke() throws Exception {
        CheckRequest req = new CheckRequest();
        // No user name is set, so only the value reaches the argument check, and the lookup must
        // find "200" for the result to succeed.
        req.setValue("200");
        SimpleResult<CheckResultDTO> ret = checkApiService.invoke(req);
        test(ret, ret.isSuccess());
    }
}
