package com.didichuxing.dps.monitor.service.core.tableau;

import com.alibaba.fastjson.JSON;
import com.didichuxing.dps.common.http.result.HttpResult;
import com.didichuxing.dps.common.support.concurrent.AsyncTaskExecutor;
import com.didichuxing.dps.monitor.TestBase;
import com.didichuxing.dps.monitor.service.remote.apollo.AdminApolloConfig;

import javax.annotation.Resource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.test.util.AopTestUtils;
import stubs.TableauStandIn;

public class TableauMonitorCoreServiceTest extends TestBase {

    @Resource
    private TableauMonitorCoreService tableauMonitorCoreService;
    @Resource
    private TableauSessionCoreService tableauSessionCoreService;
    @Resource
    private AsyncTaskExecutor asyncTaskExecutor;

    @Before
    public void init() throws Exception {
        // The flag is static, so it stays set for later tests in the same JVM.
        AdminApolloConfig.notify_error_log_only = true;
        httpStandIn.clear();
    }

    /**
     * Hits the projects API of the Tableau stand-in with a session the robot signs in for.
     */
    @Test
    public void testCallApi() throws Exception {
        HttpResult<?> result = tableauMonitorCoreService.callProjectsApi();
        test(result, result.isSuccess());
    }

    /**
     * An error status reaches the Tableau DingTalk robot with the status; log-only sends nothing.
     */
    @Test
    public void testErrorAlert() throws Exception {
        tableauMonitorCoreService.callProjectsApi();
        tableauStandIn.failWith(500);
        try {
            AdminApolloConfig.notify_error_log_only = false;
            HttpResult<?> result = tableauMonitorCoreService.callProjectsApi();
            test(result, result.getStatusCode() == 500);
            awaitErrorChecks();
            test(httpStandIn.requests(), JSON.toJSONString(httpStandIn.requests()).contains("Tableau服务请求不成功[500]"));

            httpStandIn.clear();
            AdminApolloConfig.notify_error_log_only = true;
            tableauMonitorCoreService.callProjectsApi();
            awaitErrorChecks();
            test(httpStandIn.requests(), httpStandIn.requests().isEmpty());
        } finally {
            tableauStandIn.failWith(200);
        }
    }

    /**
     * A 401 makes the robot sign in again; the session it keeps then works.
     */
    @Test
    public void testUnauthorizedSignsInAgain() throws Exception {
        tableauMonitorCoreService.callProjectsApi();
        tableauStandIn.signOut();
        // the robot reuses a session it got in the last minute
        AopTestUtils.<TableauSessionCoreService>getTargetObject(tableauSessionCoreService).sessionCache.invalidateAll();
        int signIns = tableauStandIn.signIns();

        HttpResult<?> result = tableauMonitorCoreService.callProjectsApi();
        test(result, result.getStatusCode() == 401);
        awaitErrorChecks();
        test(tableauStandIn.signIns(), tableauStandIn.signIns() == signIns + 1);
        result = tableauMonitorCoreService.callProjectsApi();
        test(result, result.isSuccess());
    }

    /**
     * With the server down the alert says it is unavailable.
     */
    @Test
    public void testServerDownAlert() throws Exception {
        tableauMonitorCoreService.callProjectsApi();
        tableauStandIn.stop();
        try {
            AdminApolloConfig.notify_error_log_only = false;
            HttpResult<?> result = tableauMonitorCoreService.callProjectsApi();
            test(result, result.getStatusCode() == -400);
            awaitErrorChecks();
            test(httpStandIn.requests(), JSON.toJSONString(httpStandIn.requests()).contains("Tableau服务不可用"));
        } finally {
            tableauStandIn = TableauStandIn.start(18081, "robot", "secret");
            // the http client checks a pooled connection again only after 2 s idle: those to the
            // stopped server are dropped then
            Thread.sleep(2500);
        }
    }

    /**
     * The probe hands its error checks (alerts, the sign-in after a 401) to the async executor:
     * waits until that has run all it was given.
     */
    private void awaitErrorChecks() throws InterruptedException {
        while (asyncTaskExecutor.getCompletedTaskCount() < asyncTaskExecutor.getTaskCount()) {
            Thread.sleep(50);
        }
    }
}
