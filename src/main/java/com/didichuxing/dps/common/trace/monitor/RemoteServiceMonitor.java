/*
 * Intercepts remote-service calls, entering the shared profiler under a _remote_ prefixed id and
 * logging each call's cost, arguments and result. invoke measures time with nanoTime, and its
 * finally block calls monitorRemoteRequest before release, so both successes and thrown Exceptions
 * are reported. The thread's LogSwitch gates the output, and logging errors are swallowed so they
 * never change the call's outcome.
 */
package com.didichuxing.dps.common.trace.monitor;

import com.alibaba.fastjson.JSON;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.common.trace.log.MonitorLogs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang.ArrayUtils;

public class RemoteServiceMonitor extends Monitor {

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        Method method = methodInvocation.getMethod();
        // The id combines the declaring class's simple name, prefixed with _remote_, and the
        // method name.
        ServiceId callId = ServiceId.create("_remote_" + method.getDeclaringClass().getSimpleName(), method.getName());

        if (isMonitorIgnore(method)) {
            return methodInvocation.proceed();
        }

        Class<?> returnType = method.getReturnType();

        Object resultObj = null;
        Object[] args = methodInvocation.getArguments();
        boolean error = false;
        long start = System.nanoTime();
        try {
            enter(callId);
            resultObj = methodInvocation.proceed();
            return resultObj;
        } catch (Exception e) {
            MonitorLogs.Exception.error(e, callId, "RemoteServiceMonitor-Exception==>cause:");
            error = true;
            throw e;
        } finally {
            // Runs before release, while the profiler entry and trace ids are still in place;
            // resultObj is still null when the call threw.
            monitorRemoteRequest(callId, args, resultObj, returnType, error, System.nanoTime() - start);
            release();
        }
    }

    private void monitorRemoteRequest(ServiceId serviceId, Object[] rawArgs, Object rawResultObj,
                                      Class<?> returnType, boolean error, long cost) {
        try {
            // Void methods log <void> instead of serializing a null result.
            String result = returnType != null && returnType != void.class ? result2String(rawResultObj) : "<void>";

            // toMillis truncates, so 2,900,000 ns becomes 2 ms.
            long costMs = TimeUnit.NANOSECONDS.toMillis(cost);
            if (error) {
                if (isErrorLogEnable()) {
                    MonitorLogs.RemoteService.error(serviceId,
                            "RemoteServiceMonitor-Error, cost[{}], args[{}], result[{}]", costMs,
                            getArgsString(rawArgs), result);
                }
            } else {
                if (isInfoLogEnable()) {
                    MonitorLogs.RemoteService.info(serviceId,
                            "RemoteServiceMonitor-Success, cost[{}], args[{}], result[{}]", costMs,
                            getArgsString(rawArgs), result);
                }
            }
        } catch (Exception exception) {
            MonitorLogs.Exception.error(exception, ServiceId.create(this, "monitorRemoteRequest"), "exception, cause:");
        }
    }

    private String getArgsString(Object[] args) {
        // A null or empty argument array logs as null. Otherwise each argument goes through
        // obj2String, and the list of those strings is serialized again, so each one appears as a
        // quoted JSON string.
        if (args == null || ArrayUtils.isEmpty(args)) {
            return null;
        } else {
            List<Object> objList = new ArrayList<>(args.length);
            for (Object arg : args) {
                objList.add(obj2String(arg));
            }
            return JSON.toJSONString(objList);
        }
    }
}
