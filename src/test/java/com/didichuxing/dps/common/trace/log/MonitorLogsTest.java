/*
 * Smoke test that writes one info line through each of the five monitor logs, each tagged with a
 * ServiceId built from the test instance.
 */
package com.didichuxing.dps.common.trace.log;

import com.didichuxing.dps.common.support.template.ServiceId;

import org.junit.Test;

public class MonitorLogsTest {


    /**
     * Test log.
     *
     * @throws Exception the exception
     */
    @Test
    public void testLog() throws Exception {
        // No assertions; the test passes as long as no call throws.
        MonitorLogs.Access.info(ServiceId.create(this, "test"), "hello {}", "test");
        MonitorLogs.RemoteService.info(ServiceId.create(this, "test"), "hello {}", "test");
        MonitorLogs.Stack.info(ServiceId.create(this, "test"), "hello {}", "test");
        MonitorLogs.DAO.info(ServiceId.create(this, "test"), "hello {}", "test");
        MonitorLogs.Exception.info(ServiceId.create(this, "test"), "hello {}", "test");
    }

}
