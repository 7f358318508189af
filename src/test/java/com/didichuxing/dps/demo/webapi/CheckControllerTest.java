/*
 * Sends one GET through the autowired TestRestTemplate while a ListAppender is attached to
 * "monitor-logger", then keeps only the captured lines containing the trace id read from the JSON
 * reply. One test call checks the reply's success flag and that the kept lines include each of the
 * three expected line kinds, so a missing line fails the test.
 */
package com.didichuxing.dps.demo.webapi;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.didichuxing.dps.demo.TestBase;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * One request through the traced layers: the controller's request-in and request-out lines and the
 * remote layer's access line carry the trace id the result returns.
 */
public class CheckControllerTest extends TestBase {

    @Autowired
    private TestRestTemplate restTemplate;

    @Test
    public void testCheckTraced() throws Exception {
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        Logger monitorLogger = (Logger) LoggerFactory.getLogger("monitor-logger");
        monitorLogger.addAppender(appender);
        try {
            // The JSON body is read as a plain Map, so traceId and success are looked up by key.
            Map<?, ?> result = restTemplate.getForObject("/check/v1?value=200&userName=u", Map.class);
            Object traceId = result.get("traceId");
            List<String> lines = appender.list.stream().map(ILoggingEvent::getFormattedMessage)
                    .filter(line -> traceId != null && line.contains("traceid=" + traceId + "||"))
                    .collect(Collectors.toList());
            test(lines, Boolean.TRUE.equals(result.get("success"))
                    && lines.stream().anyMatch(line -> line.startsWith("_com_request_in"))
                    && lines.stream().anyMatch(line -> line.startsWith("_com_request_out"))
                    && lines.stream().anyMatch(line -> line.contains("_monitor_remote||")));
        } finally {
            // Detaching in finally keeps a failed request or assertion from leaving the appender
            // on the shared logger.
            monitorLogger.detachAppender(appender);
        }
    }
}
