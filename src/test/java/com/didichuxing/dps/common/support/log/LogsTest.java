/*
 * Calls each Logs overload once, with and without a ServiceId and a Throwable, and times repeated
 * info calls. Nothing is asserted, so both tests pass unless a call throws.
 */
package com.didichuxing.dps.common.support.log;

import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.qatools.didilog.LogMessage;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogsTest {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogsTest.class);

    @Test
    public void test() {
        ServiceId serviceId = ServiceId.create(this, "test");

        LogMessage logMessage = Logs.newLogMessage();
        logMessage.add("test", "hello");
        logMessage.setDltag(LogTags._com_request_in);
        Logs.info(LOGGER, logMessage);
        // A fresh message holding only its host entry is written at error level.
        Logs.error(LOGGER, Logs.newLogMessage());

        Logs.info(LOGGER, "{}", "test info");
        // The cast selects the ServiceId overload with a null id, which logs ServiceId.UNKNOWN as
        // the method.
        Logs.info(LOGGER, (ServiceId) null, "{}", "test info");
        Logs.info(LOGGER, serviceId, "{}", "test info");
        Logs.warn(LOGGER, serviceId, "{}", "test warn");
        Logs.warn(LOGGER, "{}", "test warn");

        Logs.error(LOGGER, serviceId, "{}", "test error");
        Logs.error(LOGGER, "{}", "test error");
        Logs.error(new RuntimeException("test exception"), LOGGER, serviceId, "{}", "test exception message");
        Logs.error(new RuntimeException("test exception"), LOGGER, "{}", "test exception message");
    }

    @Test
    public void testPerformance() throws Exception {
        final int repeat = 10000;
        ServiceId serviceId = ServiceId.create(this, "testPerformance");
        Logs.info(LOGGER, serviceId, "{}", "start");
        // This loop runs before timing starts, so its calls are not counted in either cost.
        for (int i = 0; i < repeat; i++) {
            Logs.info(LOGGER, serviceId, "{}", "test info");
        }
        long start = System.nanoTime();
        long cost1 = 0;
        long cost2 = 0;
        // Both cost1 and cost2 are measured from this single start. cost2 therefore covers both
        // timed loops, not the second loop alone.
        start = System.nanoTime();

        for (int i = 0; i < repeat; i++) {
            Logs.info(LOGGER, serviceId, "{}", "test info2");
            // The value is reassigned on every pass, so after the loop it holds the time taken by
            // all repeat calls.
            cost1 = System.nanoTime() - start;
        }
        for (int i = 0; i < repeat; i++) {
            Logs.info(LOGGER, "{}", "test info1");
            cost2 = System.nanoTime() - start;
        }
        System.out.println("cost1[" + TimeUnit.NANOSECONDS.toMillis(cost1) + "], cost2[" + TimeUnit.NANOSECONDS.toMillis(cost2) + "]");
    }

}
