/*
 * Wraps each call to a controller method so that it is traced and logged as part of an HTTP
 * request. getMonitor builds a ControllerMonitor that carries any ResultHandler beans. Its invoke
 * method reads the bound servlet request for the path, the trace and span headers and a user
 * cookie, and stores the path and user in RequestHolder. It starts the Monitor trace if none is
 * running, logs the request going in and coming out, and times the call. When Monitor.isFirstEntry
 * reports the call as the first entry, invoke classifies the result through monitorRequest, may
 * dump the stack and then resets the Monitor; any other call only releases its own level.
 */
package com.didichuxing.dps.common.trace.mvc;

import com.alibaba.fastjson.JSON;
import com.didichuxing.dps.common.result.ApiResult;
import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.common.support.trace.RequestHolder;
import com.didichuxing.dps.common.trace.aop.MethodInterceptor;
import com.didichuxing.dps.common.trace.aop.advisor.MonitorAdvisor;
import com.didichuxing.dps.common.trace.config.MonitorConfig;
import com.didichuxing.dps.common.trace.log.MonitorLogs;
import com.didichuxing.dps.common.trace.monitor.Monitor;
import com.didichuxing.dps.common.trace.mvc.handler.ResultHandler;
import com.didichuxing.dps.common.trace.mvc.support.CookieKeys;
import com.didichuxing.dps.common.trace.mvc.utils.MvcTraceUtils;
import com.didichuxing.dps.common.trace.utils.LogSwitch;
import com.didichuxing.qatools.didilog.LogMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.WebUtils;

/**
 * An advisor whose getMonitor builds a new ControllerMonitor each time it is called.
 */
public class ControllerInterceptor extends MonitorAdvisor {

    private static final long serialVersionUID = -5648984393620924025L;

    /**
     * This bean is optional: when no ResultHandler[] bean exists, getMonitor falls back to an
     * empty handler list.
     */
    @Autowired(required = false)
    private ObjectProvider<ResultHandler[]> resultHandlerProvider;

    @Override
    public Monitor getMonitor() {
        ControllerMonitor controllerMonitor = new ControllerMonitor();
        // Both a null provider and an unavailable bean give an empty ArrayList, so monitors built
        // here never hold a null list; a present array is wrapped by Arrays.asList as a fixed-size
        // view.
        controllerMonitor.setResultHandlerList(Optional.ofNullable(resultHandlerProvider).map(ObjectProvider::getIfAvailable).map(Arrays::asList).orElseGet(ArrayList::new));
        return controllerMonitor;
    }

    /**
     * The only instance state is the handler list; trace state is reached through static Monitor
     * calls.
     */
    public static class ControllerMonitor extends Monitor implements MethodInterceptor {

        private List<ResultHandler> resultHandlerList;

        /**
         * Returns exactly what the intercepted method returns and rethrows what it throws;
         * monitoring only adds logging, handler callbacks and trace bookkeeping around the call.
         */
        public Object invoke(MethodInvocation invocation) throws Throwable {
            Method method = invocation.getMethod();
            // Methods named toString, hashCode or equals skip all tracing and fall through to the
            // plain proceed at the end.
            if (!"toString".equals(method.getName()) && !"hashCode".equals(method.getName()) && !"equals".equals(method.getName())) {
                Class<?> controllerClazz = method.getDeclaringClass();
                // findAnnotation also finds @Controller on superclasses and interfaces and as a
                // meta-annotation, for example @RestController, so those classes are traced too.
                Controller expectedAnnotation = AnnotationUtils.findAnnotation(controllerClazz, Controller.class);
                if (expectedAnnotation == null) {
                    return invocation.proceed();
                }
                // currentRequestAttributes throws IllegalStateException when no request is bound
                // to the thread, so a controller call made outside a request fails here, before
                // proceeding.
                RequestAttributes requestAttributes = RequestContextHolder.currentRequestAttributes();
                HttpServletRequest httpRequest = null;
                HttpServletResponse httpResponse = null;
                // For non-servlet attributes the request and response stay null, and then the
                // path, traceId and spanId all come out null.
                if (requestAttributes instanceof ServletRequestAttributes) {
                    ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) requestAttributes;
                    httpRequest = servletRequestAttributes.getRequest();
                    httpResponse = servletRequestAttributes.getResponse();
                }
                Optional<HttpServletRequest> requestOptional = Optional.ofNullable(httpRequest);
                String path = requestOptional.map(HttpServletRequest::getRequestURI).orElse(null);
                RequestHolder.setPath(path);
                // This is the label for the stack dump: a path of /api/check gives /api/check, and
                // a null or blank path gives detail.
                String prefix = StringUtils.isBlank(path) ? "detail" : path;
                String traceId = requestOptional.map(rq -> rq.getHeader(LogMessage.HEADER_TRACEID)).orElse(null);
                String spanId = requestOptional.map(rq -> rq.getHeader(LogMessage.HEADER_SPANID)).orElse(null);
                if (requestOptional.isPresent()) {
                    // The RequestHolder user is changed only when the cookie is present and its
                    // value is not blank.
                    Cookie userCookie = WebUtils.getCookie(requestOptional.get(), CookieKeys.USER_NAME);
                    if (userCookie != null && StringUtils.isNotBlank(userCookie.getValue())) {
                        RequestHolder.setUser(RequestHolder.DidiUser.of(userCookie.getValue()));
                    }
                }
                ServiceId callId = ServiceId.create(method);
                // The timer starts before Monitor.start, so the cost it measures includes trace
                // setup.
                StopWatch timer = new StopWatch();
                timer.start();
                // When a trace is already running, it is joined rather than restarted, and this
                // request's traceId and spanId are not used.
                if (!Monitor.isStarted()) {
                    Monitor.start(callId, traceId, spanId);
                    Monitor.setLogSwitch(LogSwitch.LogSwitchBuilder.start(config).build());
                }
                // resultObj stays null when proceed throws, so on that path monitorRequest takes
                // its non-ApiResult branch and returns void, not N.
                Object resultObj = null;
                try {
                    Monitor.enter(callId);
                    MonitorLogs.Access.info(MvcTraceUtils.buildRequestInLogMessage(httpRequest, invocation.getArguments()));
                    resultObj = invocation.proceed();
                    return resultObj;
                } catch (Exception ex) {
                    MonitorLogs.Exception.error(ex, callId, "ControllerMonitor-Exception==>cause:");
                    // The handlers run before the exception leaves invoke, and it is rethrown
                    // unchanged.
                    exceptionCallback(ex, httpRequest, httpResponse, method, callId, invocation.getArguments());
                    throw ex;
                } finally {
                    timer.stop();
                    long cost = timer.getTime();
                    MonitorLogs.Access.info(MvcTraceUtils.buildRequestOutLogMessage(httpRequest, httpResponse, invocation.getArguments(), resultObj, cost));
                    // A call that is not the first entry only releases its level; classification,
                    // dumping and reset happen once per trace.
                    if (!Monitor.isFirstEntry(callId)) {
                        Monitor.release();
                    } else {
                        // releaseStart runs before monitorRequest, and Monitor.reset runs only
                        // after the dump, so the dump still sees the trace.
                        Monitor.releaseStart();
                        String code = monitorRequest(httpRequest, httpResponse, method, callId, resultObj, invocation.getArguments(), cost, config);
                        // With a threshold of 500, a cost of 500 with code Y dumps tagged
                        // Y,rt>=500, and a cost of 200 with code N dumps tagged N. A cost of 200
                        // with code Y or void dumps nothing.
                        if (cost >= config.serviceRtThreshold()) {
                            dumpStack(callId, prefix, "N".equals(code) ? "N" : "Y,rt>=" + config.serviceRtThreshold());
                        } else if ("N".equals(code)) {
                            dumpStack(callId, prefix, "N".equals(code) ? "N" : "Y");
                        }
                        Monitor.reset();
                    }
                }
            }
            // Only calls to methods named toString, hashCode or equals reach this line.
            return invocation.proceed();
        }

        /**
         * Returns Y for a successful ApiResult and N for a failed one. It returns void for a null
         * result or any other type, and if an exception occurs it returns whatever code was
         * reached before it.
         */
        private String monitorRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse, Method method, ServiceId callId, Object resultObj, Object[] args, long cost, MonitorConfig config) {
            ApiResult result = null;
            String code = "void";
            try {
                // This is queried again after releaseStart; the handler calls and logs below run
                // only when it is true.
                boolean firstEntry = Monitor.isFirstEntry(callId);
                if (resultObj instanceof ApiResult) {
                    result = (ApiResult) resultObj;
                }
                if (result != null) {
                    // The trace id is set on the same object that invoke returns, so the response
                    // carries it.
                    result.setTraceId(Monitor.getTraceId());
                    if (!result.isSuccess()) {
                        if (firstEntry) {
                            apiResultCallback(result, httpRequest, httpResponse, method, callId, args);
                            // A failed result is always logged at error level, with no sampling.
                            MonitorLogs.Access.error(callId, "Controller-Error==>request:[{}],result:[{}]", MvcTraceUtils.httpRequestToString(httpRequest, args), result2String(resultObj));
                        }
                        code = "N";
                    } else {
                        code = "Y";
                        if (firstEntry) {
                            apiResultCallback(result, httpRequest, httpResponse, method, callId, args);
                            // only a sampled share of successful requests is logged in full
                            if (System.currentTimeMillis() % config.ratioBaseFactor() < config.successLogRatioFactor()) {
                                MonitorLogs.Access.info(callId, "Controller-Success==>request:[{}],result:[{}]", MvcTraceUtils.httpRequestToString(httpRequest, args), result2String(resultObj));
                            } else {
                                // An unsampled success is logged only when its cost is strictly
                                // above the threshold.
                                if (cost > config.serviceRtThreshold()) {
                                    MonitorLogs.Access.info(callId, "Controller-RTWarn==>cost:[{}>{}], request:[{}]", cost, config.serviceRtThreshold(), MvcTraceUtils.httpRequestToString(httpRequest, args));
                                }
                            }
                        }
                    }
                } else if (firstEntry) {
                    // The handlers receive a fresh Results.newBaseResult() here, not the object
                    // that was actually returned.
                    apiResultCallback(Results.newBaseResult(), httpRequest, httpResponse, method, callId, args);
                    // With ratioBaseFactor 100 and successLogRatioFactor 5, the current
                    // millisecond mod 100 lands in 0 to 4 on about 5% of calls, and those calls
                    // are logged in full.
                    if (System.currentTimeMillis() % config.ratioBaseFactor() < config.successLogRatioFactor()) {
                        MonitorLogs.Access.info(callId, "Controller-Success==>request:[{}],result:[{}]", MvcTraceUtils.httpRequestToString(httpRequest, args), simpleResult2String(resultObj));
                    } else {
                        if (cost > config.serviceRtThreshold()) {
                            MonitorLogs.Access.info(callId, "Controller-RTWarn==>cost:[{}>{}], request:[{}]", cost, config.serviceRtThreshold(), MvcTraceUtils.httpRequestToString(httpRequest, args));
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while classifying or logging is swallowed here, so the controller's
                // outcome stays as it was.
                MonitorLogs.Access.error(ex, ServiceId.create(this, "monitorRequest"), "Monitor-printLog-UnexpectedException");
            }
            return code;
        }

        /**
         * A null result renders as an empty string. Types that isObjectFastjsonIgnoreType accepts
         * use toString; all others try fastjson and fall back to toString if serialization throws.
         */
        private Object simpleResult2String(Object resultObj) {
            if (resultObj == null) {
                return "";
            } else if (isObjectFastjsonIgnoreType(resultObj.getClass())) {
                return resultObj.toString();
            } else {
                try {
                    return JSON.toJSONString(resultObj);
                } catch (Exception ignore) {
                    return resultObj.toString();
                }
            }
        }

        public List<ResultHandler> getResultHandlerList() {
            return resultHandlerList;
        }

        public void setResultHandlerList(List<ResultHandler> resultHandlerList) {
            this.resultHandlerList = resultHandlerList;
        }

        /**
         * Calls each handler in list order with the same result; if one handler throws, it is
         * logged and the rest still run.
         */
        private void apiResultCallback(ApiResult result, HttpServletRequest httpRequest, HttpServletResponse httpResponse, Method method, ServiceId callId, Object[] args) {
            if (CollectionUtils.isEmpty(resultHandlerList)) {
                return;
            }
            ServiceId resultHandlerCallId = ServiceId.create(this, "apiResultCallback");
            resultHandlerList.forEach(handler -> {
                try {
                    handler.handleResult(result, httpRequest, httpResponse, method, callId, args);
                } catch (Exception ex) {
                    MonitorLogs.Access.error(ex, resultHandlerCallId, "resulthandler callback exception");
                }
            });
        }

        /**
         * Runs each handler in turn; an exception thrown by a handler is logged and never replaces
         * the original exception.
         */
        private void exceptionCallback(Exception ex, HttpServletRequest httpRequest, HttpServletResponse httpResponse, Method method, ServiceId callId, Object[] args) {
            if (CollectionUtils.isEmpty(resultHandlerList)) {
                return;
            }
            ServiceId serviceId = ServiceId.create(this, "exceptionCallback");
            resultHandlerList.forEach(handler -> {
                try {
                    handler.handleException(ex, httpRequest, httpResponse, method, callId, args);
                } catch (Exception e) {
                    MonitorLogs.Access.error(e, serviceId, "resulthandler callback exception");
                }
            });
        }
    }
}
