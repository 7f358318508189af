/*
 * Tests the shell helpers used for the Selenium robot's cleanup. One test runs the commands that
 * kill leftover Chrome and webdriver processes. The other checks that ShellExecutor enforces its
 * timeout.
 */
package com.didichuxing.dps.monitor.service.common.utils.robot;

import com.didichuxing.dps.common.support.log.Logs;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.monitor.service.common.utils.ShellExecutor;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeleniumRobotTest {

    private static final Logger LOGGER = LoggerFactory.getLogger(SeleniumRobotTest.class);

    @Test
    public void testClean() throws Exception {
        ServiceId serviceId = ServiceId.create(SeleniumRobot.class, "cleanSelenium");
        try {
            Logs.info(LOGGER, "execute selenium cleaner start...");
            ShellExecutor.exec(LOGGER, new String[]{"bash", "-c", "echo $PATH;\"ps aux|grep /usr/bin/chrome|grep -v grep|awk '{print \\$2}'|xargs kill -9\""});
            ShellExecutor.exec(LOGGER, new String[]{"bash", "-c", "\"ps aux|grep webdriver|grep -v grep|awk '{print \\$2}'|xargs kill -9\""});
            Logs.info(LOGGER, "execute selenium cleaner over");
        } catch (Exception e) {
            // Failures are logged and not rethrown, so this test passes even when the commands
            // fail.
            Logs.error(e, LOGGER, serviceId, "exception");
        }
    }

    /**
     * ShellExecutor, which runs the robot's cleaner: a command that outlives the timeout is destroyed
     * then, and the call returns false.
     */
    @Test(timeout = 10000)
    public void testExecTimeout() throws Exception {
        long start = System.currentTimeMillis();
        // A 5 s sleep under a 1 s limit: returning false in under 4 s shows the process was cut
        // off rather than waited for. The 10 s test timeout catches a hang.
        Assert.assertFalse(ShellExecutor.exec(new ByteArrayOutputStream(), 1, TimeUnit.SECONDS, "sleep", "5"));
        Assert.assertTrue(System.currentTimeMillis() - start < 4000);
    }
}
