/*
 * Checks the monitor advice by wrapping small lambda implementations in a Spring AOP proxy and
 * reading what the advice writes to the "monitor-logger" logger. A ListAppender is attached before
 * each test and detached after it, so each test sees only the events logged while it runs. The
 * appender is an instance field, and JUnit 4 makes a new test instance per test, so each test
 * starts with an empty list. Each test builds its own monitor with a default config, proxies one
 * interface, calls it once, and then asserts on the returned result and on the captured lines.
 */
package com.didichuxing.dps.common.trace.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.didichuxing.dps.common.request.BaseRequest;
import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.result.SimpleResult;
import com.didichuxing.dps.common.trace.config.DefaultMonitorConfig;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.mock.web.MockHttpServletRequest;

public class ApiMonitorTest {

    private final ListAppender<ILoggingEvent> appender = new ListAppender<>();
    /**
     * The cast to the logback Logger is needed for addAppender and holds only when logback is the
     * SLF4J binding on the test classpath.
     */
    private final Logger monitorLogger = (Logger) LoggerFactory.getLogger("monitor-logger");

    @Before
    public void attachAppender() {
        appender.start();
        monitorLogger.addAppender(appender);
    }

    @After
    public void detachAppender() {
        // The logger is shared across the JVM, so an appender left attached would keep collecting
        // events from later tests.
        monitorLogger.detachAppender(appender);
    }

    /**
     * ProxyFactory proxies the interfaces its target implements, so each lambda needs a named
     * interface to implement.
     */
    public interface CheckApi {
        SimpleResult<String> check(BaseRequest request);
    }

    public interface ServletApi {
        SimpleResult<String> check(HttpServletRequest request);
    }

    /**
     * A layer that throws gives a failed result carrying the trace id, and an exception line.
     */
    @Test
    public void testExceptionToFailedResult() throws Exception {
        ApiMonitor monitor = new ApiMonitor();
        monitor.setConfig(new DefaultMonitorConfig());
        ProxyFactory proxyFactory = new ProxyFactory((CheckApi) request -> {
            throw new IllegalStateException("down");
        });
        proxyFactory.addAdvice(monitor);

        // The call passes through the monitor advice, and the lambda's IllegalStateException does
        // not reach this line: the assertions below read a returned result instead.
        SimpleResult<String> result = ((CheckApi) proxyFactory.getProxy()).check(new BaseRequest());

        assertFalse(result.isSuccess());
        assertEquals(ResultCodes.EXCEPTION.getCode(), result.getCode());
        // The exception line is found through the trace id carried by the result, which ties the
        // logged line to this call.
        assertTrue(appender.list.stream().anyMatch(event -> event.getFormattedMessage()
                .contains("_monitor_exception||traceid=" + result.getTraceId() + "||")));
    }

    /**
     * A failed result of a method taking a servlet request, not a BaseRequest, gets its error line with the
     * request's text; the request is not read through its getters.
     */
    @Test
    public void testServletRequestFailure() throws Exception {
        ApiMonitor monitor = new ApiMonitor();
        monitor.setConfig(new DefaultMonitorConfig());
        ProxyFactory proxyFactory = new ProxyFactory((ServletApi) request -> Results.fail(
                Results.<String>newSimpleResult(), ResultCodes.ERROR, "refused"));
        proxyFactory.addAdvice(monitor);
        // The mock request is built from a method and URI alone, and its toString is what the
        // expected error line embeds.
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/check");

        ((ServletApi) proxyFactory.getProxy()).check(request);

        assertTrue(appender.list.stream().anyMatch(event -> event.getFormattedMessage()
                .contains("Api-Error==>request:[[\"" + request + "\"]]")));
        // getSession(false) returns only a session that already exists, so null means nothing on
        // the call path created one.
        assertNull(request.getSession(false));
    }
}
