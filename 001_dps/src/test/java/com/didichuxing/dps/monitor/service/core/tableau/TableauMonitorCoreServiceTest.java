package com.didichuxing.dps.monitor.service.core.tableau;

import com.didichuxing.dps.common.http.result.HttpResult;
import com.didichuxing.dps.monitor.TestBase;
import com.didichuxing.dps.monitor.service.remote.apollo.AdminApolloConfig;

import javax.annotation.Resource;

import org.junit.Before;
import org.junit.Test;

public class TableauMonitorCoreServiceTest extends TestBase {

    @Resource
    private TableauMonitorCoreService tableauMonitorCoreService;

    @Before
    public void init() throws Exception {
        // The flag is static, so it stays set for later tests in the same JVM.
        AdminApolloConfig.notify_error_log_only = true;
    }

    /**
     * Hits the live projects API, so it needs a reachable Tableau server and a valid session.
     */
    @Test
    public void testCallApi() throws Exception {
        HttpResult<?> result = tableauMonitorCoreService.callProjectsApi();
        test(result, result.isSuccess());
    }

}
