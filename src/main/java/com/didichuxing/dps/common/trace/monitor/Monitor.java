/*
 * Holds the shared per-thread tracing state for every monitor: an entry-point ServiceId and a
 * LogSwitch in ThreadLocals, alongside the Profiler, TraceId and SpanId helpers. start records the
 * entry point and opens the profiler and the trace ids. enter and release bracket each nested
 * monitored call, releaseStart closes the entry call, and reset clears everything. isMonitorIgnore
 * decides which methods bypass interception. obj2String and result2String serialize values for
 * logs with fastjson, falling back to toString for servlet types.
 */
package com.didichuxing.dps.common.trace.monitor;

import com.alibaba.fastjson.JSON;
import com.didichuxing.dps.common.support.log.SimpleLogs;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.common.support.trace.SpanId;
import com.didichuxing.dps.common.support.trace.TraceId;
import com.didichuxing.dps.common.support.trace.Traces;
import com.didichuxing.dps.common.trace.annotation.MonitorIgnore;
import com.didichuxing.dps.common.trace.aop.MethodInterceptor;
import com.didichuxing.dps.common.trace.config.MonitorConfig;
import com.didichuxing.dps.common.trace.log.MonitorLogs;
import com.didichuxing.dps.common.trace.utils.LogSwitch;
import com.didichuxing.dps.common.utils.CommonUtils;
import com.didichuxing.dps.common.utils.Profiler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ClassUtils;

public abstract class Monitor implements MethodInterceptor {
    private static final Logger LOGGER                     = LoggerFactory.getLogger(Monitor.class);
    /**
     * Set only by start and cleared by reset; isStarted reports whether it is non-null.
     */
    private static final ThreadLocal<ServiceId> entrypoint = new ThreadLocal<>();
    private static final ThreadLocal<LogSwitch> logSwitchHolder = new ThreadLocal<>();

    /**
     * 不使用fastjson序列化的类型，{@link #obj2String(Object)}对其直接返回toString结果
     */
    private static final String[] fastJsonIgnoreClasses =
            new String[] { "javax.servlet.ServletRequest", "javax.servlet.ServletResponse" };
    /**
     * Filled once by the static block with those class names that load. When the servlet API is
     * absent the list stays empty, and no object is exempted from fastjson.
     */
    private static final List<Class<?>> fastJsonIgnoreClassList   = new ArrayList<>();
    /**
     * A null config leaves monitoring enabled in isMonitorIgnore; subclasses read their thresholds
     * from it.
     */
    protected MonitorConfig             config;
    static {
        for (String fastJsonIgnoreClass : fastJsonIgnoreClasses) {
            // Loaded by name so that a missing servlet API only logs a warning instead of failing
            // class initialization.
            Class<?> clazz = getClassIgnoreError(fastJsonIgnoreClass);
            if (clazz == null) {
                SimpleLogs.warn(LOGGER, "fastjson ignore class not loaded[{}]", fastJsonIgnoreClass);
            } else {
                fastJsonIgnoreClassList.add(clazz);
            }
        }
    }

    public static void start(ServiceId serviceId) {
        start(serviceId, null, null);
    }

    public static void start(ServiceId serviceId, String traceId, String spanId) {
        entrypoint.set(serviceId);
        // Installs a default LogSwitch; AbstractBizMonitor overwrites it right afterwards with one
        // built from config.
        logSwitchHolder.set(new LogSwitch());
        String message = "start:" + serviceId.toString();
        Profiler.start(message);
        TraceId.create(traceId);
        SpanId.create(spanId);
    }

    public static boolean isStarted() {
        return entrypoint.get() != null;
    }

    public static boolean isFirstEntry(ServiceId serviceId) {
        if (entrypoint.get() == null) {
            return false;
        } else {
            // Compares by identity, so an equal but separately created ServiceId is not the entry
            // point.
            return entrypoint.get() == serviceId;
        }
    }

    public static void enter(ServiceId serviceId) {
        Profiler.enter(serviceId.toString());
    }

    public static void release() {
        Profiler.release();
    }

    public static void releaseStart() {
        // Two releases: one for the entry call's own enter and one for the entry opened by
        // Profiler.start.
        Profiler.release();
        Profiler.release();
    }

    public static boolean isInfoLogEnable() {
        return getLogSwitch().isInfoEnable();
    }

    public static boolean isErrorLogEnable() {
        return getLogSwitch().isErrorEnable();
    }

    public static void setLogSwitch(LogSwitch logSwitch) {
        logSwitchHolder.set(logSwitch);
    }

    public static LogSwitch getLogSwitch() {
        // Falls back to a new default LogSwitch when none is set, without storing it.
        return Optional.ofNullable(logSwitchHolder.get()).orElse(new LogSwitch());
    }

    public static String getTraceId() {
        return TraceId.get();
    }

    public static String getSpanId() {
        return SpanId.get();
    }

    public static String dump(String prefix) {
        return Profiler.dump(prefix);
    }

    public static void dump(Logger logger) {
        Profiler.dump(null, logger);
    }

    public static void dump(String logTag, Logger logger) {
        Profiler.dump(logTag, logger);
    }

    /**
     * dump profiler stack
     */
    protected void dumpStack(ServiceId serviceId, String detailPrefix, String reason) {
        // Labels the profiler dump with the current trace id, so it has to run before reset clears
        // that id.
        MonitorLogs.Stack.info(serviceId, "{}:[{}]\n{}", detailPrefix, reason, dump("_stack[" + getTraceId() + "]"));
    }

    public boolean isMonitorIgnore(Method method) {
        if (method == null) {
            return true;
        }

        // toString, hashCode and equals are always ignored. Any other method is ignored when
        // config disables monitoring or when MonitorIgnore is on its declaring class or on the
        // method itself.
        if (!"toString".equals(method.getName()) && !"hashCode".equals(method.getName())
                && !"equals".equals(method.getName())) {
            if (config != null && !config.monitorEnable()) {
                return true;
            } else if (AnnotationUtils.findAnnotation(method.getDeclaringClass(), MonitorIgnore.class) != null) {
                return true;
            } else {
                return AnnotationUtils.findAnnotation(method, MonitorIgnore.class) != null;
            }
        } else {
            return true;
        }
    }

    /**
     * Clears all per-thread state, LogMessage's ids and the request state included; isStarted is
     * false afterwards.
     */
    public static void reset() {
        Profiler.reset();
        Traces.reset();
        logSwitchHolder.set(null);
        entrypoint.set(null);
    }

    public MonitorConfig getConfig() {
        return config;
    }

    public void setConfig(MonitorConfig config) {
        this.config = config;
    }

    public static String result2String(Object object) {
        // Passes the serialized text through CommonUtils.shorten with a limit of 1000 before it
        // goes into log lines.
        return CommonUtils.shorten(obj2String(object), 1000);
    }

    public static String obj2String(Object object) {
        // Servlet request and response objects go straight to toString. Anything fastjson fails on
        // is logged and also falls back to toString.
        if (isObjectFastjsonIgnoreType(object)) {
            return object.toString();
        }
        try {
            return JSON.toJSONString(object);
        } catch (Exception e) {
            MonitorLogs.Exception.error(e, ServiceId.create(Monitor.class, "obj2String"), "exception");
            return object.toString();
        }
    }

    protected static boolean isObjectFastjsonIgnoreType(Object object) {
        if (object == null) {
            // A null object is not exempt, so obj2String hands it to fastjson.
            return false;
        }
        for (Class<?> aClass : fastJsonIgnoreClassList) {
            // Also matches subclasses and implementations, for example any ServletRequest
            // implementation.
            if (ClassUtils.isAssignable(aClass, object.getClass())) {
                return true;
            }
        }
        return false;
    }

    private static Class<?> getClassIgnoreError(String className) {
        try {
            return ClassUtils.forName(className, Monitor.class.getClassLoader());
        } catch (Exception e) {
            return null;
        }
    }
}
