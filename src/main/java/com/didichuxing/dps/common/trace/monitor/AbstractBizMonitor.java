/*
 * Wraps intercepted calls so that the outermost monitored call on a thread opens a trace, and only
 * that call logs the request, turns an unexpected exception into a failed result and may dump the
 * profiler stack. invoke times each call and enters the shared per-thread profiler. In its finally
 * block a nested call releases its own entry, while the entry call runs monitorRequest, may dump
 * the stack and then calls reset. monitorRequest returns a Y, N or void code, and that code
 * decides the stack dump. Subclasses supply only the log prefix.
 */
package com.didichuxing.dps.common.trace.monitor;

import com.alibaba.fastjson.JSON;
import com.didichuxing.dps.common.exception.DpsException;
import com.didichuxing.dps.common.request.BaseRequest;
import com.didichuxing.dps.common.result.ApiResult;
import com.didichuxing.dps.common.result.BaseResult;
import com.didichuxing.dps.common.result.ResultCode;
import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.common.trace.config.MonitorConfig;
import com.didichuxing.dps.common.trace.log.MonitorLogs;
import com.didichuxing.dps.common.trace.utils.LogSwitch;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.stream.Stream;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang.time.StopWatch;

/**
 * 业务入口监控，在第一个进入的方法处开始跟踪并在结束时记录请求日志
 */
public abstract class AbstractBizMonitor extends Monitor {

    /*
     * 获取日志前缀
     */
    public abstract String getLogPrefix();

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {

        Method method = methodInvocation.getMethod();
        // Ignored methods skip timing and tracing entirely, so they neither start a trace nor
        // count as an entry.
        if (isMonitorIgnore(method)) {
            return methodInvocation.proceed();
        }
        // A new ServiceId is made for every call, and isFirstEntry compares by identity, so only
        // the invocation whose own callId went to start counts as the entry.
        ServiceId callId = ServiceId.create(methodInvocation.getThis(), method.getName());
        StopWatch timer = new StopWatch();
        timer.start(); // 开始计时
        // 尚未开始跟踪时，以当前方法为入口并设置日志开关
        if (!isStarted()) {
            start(callId);
            // Replaces the default LogSwitch that start installs with one built from config; it
            // later gates the info and error access logs.
            setLogSwitch(LogSwitch.LogSwitchBuilder.start(config).build());
        }
        Object resultObj = null;
        Class<?> returnType = method.getReturnType();
        try {
            enter(callId); // 进入profiler，记录监控详情
            resultObj = methodInvocation.proceed();
            return resultObj;
        } catch (SQLException exception) { // sql异常特殊处理
            // SQLExceptions are logged and rethrown at every depth, even on the entry call, so
            // they never become a failure result.
            MonitorLogs.Exception.error(exception, callId, "{}-SQLException==>cause:", getLogPrefix());
            throw exception;
        } catch (Exception exception) {
            // Nested calls rethrow so the exception reaches the entry call, the only place where
            // it may be turned into a result.
            if (!isFirstEntry(callId)) {
                throw exception;
            }
            MonitorLogs.Exception.error(exception, callId, "{}-UnexpectedException==>cause:", getLogPrefix());
            if (returnType != null && BaseResult.class.isAssignableFrom(returnType)) { // 处理失败，返回失败信息
                // Class.newInstance needs a public no-argument constructor on the declared return
                // type; if it throws, that exception leaves the catch block.
                BaseResult result = (BaseResult) returnType.newInstance();
                result.setSuccess(false);
                result.setTraceId(Monitor.getTraceId());
                ResultCode resultCode = null;
                // A DpsException keeps its own code and message; any other exception gets the code
                // and message of ResultCodes.EXCEPTION.
                if (exception instanceof DpsException) {
                    DpsException dpsException = (DpsException) exception;
                    result.setCode(dpsException.getErrorCode());
                    result.setMessage(dpsException.getMessage());
                } else {
                    resultCode = ResultCodes.EXCEPTION;
                }
                if (resultCode != null) {
                    result.setCode(resultCode.getCode());
                    result.setMessage(resultCode.getMessage());
                }

                // Stored in resultObj so that the finally block's monitorRequest logs and codes
                // the substituted result.
                resultObj = result;
                return resultObj;
            } else {
                throw exception;
            }
        } finally {
            timer.stop();
            long cost = timer.getTime();
            // For the entry call, releaseStart pops two profiler entries. Then reset clears the
            // thread state, so the next call on this thread starts a new trace.
            if (!isFirstEntry(callId)) {
                release();
            } else {
                releaseStart();
                String code = monitorRequest(method, callId, resultObj, methodInvocation.getArguments(), cost, config);
                // With a threshold of 500, a Y code at cost 500 dumps with reason Y,rt>=500. At
                // cost 300 the stack is dumped only for an N code, and a void code below the
                // threshold dumps nothing.
                if (cost >= config.serviceRtThreshold()) { //监控耗时
                    dumpStack(callId, "detail",
                            "N".equals(code) ? "N" : ("Y" + ",rt>=" + config.serviceRtThreshold()));
                } else if ("N".equals(code)) {
                    dumpStack(callId, "detail", "N".equals(code) ? "N" : "Y");
                }
                reset();
            }
        }
    }

    /**
     * Returns void, and logs nothing, when neither the return value nor any argument is an
     * ApiResult; otherwise it returns Y or N from isSuccess. Exceptions thrown while logging are
     * caught, and the code set so far is returned.
     */
    private String monitorRequest(Method method, ServiceId callId, Object resultObj, Object[] args, long cost,
                                  MonitorConfig config) {
        ApiResult result = null;
        Object request = null;
        String code = "void";

        try {
            if (resultObj instanceof ApiResult) {
                result = (ApiResult) resultObj;
            }

            // The return value takes precedence over an ApiResult argument. Among the arguments,
            // the first ApiResult and the last BaseRequest are the ones kept.
            for (Object arg : args) {
                if (result == null && arg instanceof ApiResult) {
                    result = (ApiResult) arg;
                    resultObj = arg;
                }

                if (arg instanceof BaseRequest) {
                    request = arg;
                }
            }

            if (result != null) {
                boolean firstEntry = isFirstEntry(callId);
                if (request == null) {
                    // With no BaseRequest argument, the whole argument array is logged; servlet
                    // requests and responses in it as their toString, like obj2String.
                    request = Stream.of(args).map(arg -> isObjectFastjsonIgnoreType(arg) ? arg.toString() : arg).toArray();
                }

                // This runs in the finally block before the call returns, so the caller receives
                // the result already stamped with the trace id.
                result.setTraceId(getTraceId());
                if (!result.isSuccess()) {
                    if (firstEntry && isErrorLogEnable()) {
                        MonitorLogs.Access.error(callId, "Api-Error==>request:[{}],result:[{}]", JSON.toJSONString(request),
                                result2String(resultObj));
                    }
                    code = "N";
                } else {
                    code = "Y";
                    if (firstEntry) {
                        if (isInfoLogEnable()) {
                            MonitorLogs.Access.info(callId, "Api-Success==>request:[{}],result:[{}]",
                                    JSON.toJSONString(request), result2String(resultObj));
                        } else if (cost > config.serviceRtThreshold()) {
                            MonitorLogs.Access.info(callId, "Api-RTWarn==>cost[{}>{}], request:[{}]", cost,
                                    config.serviceRtThreshold(), JSON.toJSONString(request));
                        }
                    }
                }
            }

        } catch (Exception e) {
            MonitorLogs.Access.error(e, ServiceId.create(this, "monitorRequest"), "Monitor-printLog-UnexpectedException");
        }
        return code;
    }
}
