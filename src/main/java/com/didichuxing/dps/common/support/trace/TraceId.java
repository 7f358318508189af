/*
 * Keeps one trace ID per thread. The static block looks up getTraceId by reflection on a class
 * that may be absent. create prefers an explicit value, then that method, then a UUID; get creates
 * an ID when the stored one is null.
 */
package com.didichuxing.dps.common.support.trace;

import com.didichuxing.dps.common.utils.CommonUtils;
import com.didichuxing.qatools.didilog.LogMessage;

import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;

/**
 * 描述: TraceId工具类。<br>
 * <p>使用原则:
 * <li>get不到后会生成一个UUID</li>
 * <li>如果已经在外部层级自己set过create过，则不再生成</li></p>
 *  <li>TraceId默认通过反射方式从SpanIdGenerator中获取</li></p>
 */
public class TraceId {

    /**
     * Loaded by name, so the class is needed only at runtime; if it cannot be loaded, trace IDs
     * fall back to UUIDs.
     */
    private static final String DEFAULT_TRACEID_PROVIDER_CLASS = "com.didichuxing.qatools.didilog.SpanIdGenerator";

    private static final String DEFAULT_TRACEID_METHOD_NAME = "getTraceId";

    private final static ThreadLocal<String> traceId = new ThreadLocal<String>();

    private static Method getTraceIdMethod;

    /**
     * Only ever set to null here, so no rpc prefix is added.
     */
    private static Method getRpcIdMethod;

    static {
        Class<?> defaultTraceIdProviderClazz = null;

        try {
            defaultTraceIdProviderClazz = Class.forName(DEFAULT_TRACEID_PROVIDER_CLASS);
        } catch (final Exception e) {
            defaultTraceIdProviderClazz = null;
        }

        if (defaultTraceIdProviderClazz != null) {
            try {
                getTraceIdMethod = defaultTraceIdProviderClazz.getMethod(DEFAULT_TRACEID_METHOD_NAME);
                getTraceIdMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                getTraceIdMethod = null;
            }
        }

        getRpcIdMethod = null;

    }

    /**
     * 生成一个新的TraceId<br>
     */
    public static void create() {
        create(null);
    }

    /**
     * 设置TraceId
     * <br/> 建议使用默认方式create()
     *
     * @param value
     */
    public static void create(String value) {
        if (StringUtils.isNotBlank(value)) {
            TraceId.traceId.set(value);
            return;
        }

        String id = null;

        if (getTraceIdMethod != null) {
            try {
                // With rpcId null, the id is the trace value's string form, e.g. "ab"; an rpcId of
                // "r1" would give "r1::ab". A null trace value leaves id null.
                Object rpcId = getRpcIdMethod == null ? null : getRpcIdMethod.invoke(null);
                Object traceId = getTraceIdMethod.invoke(null);
                id = traceId == null ? null : ((rpcId == null ? "" : rpcId + "::") + traceId);
            } catch (Exception ignored) {
            }
        }

        if (id == null) {
            id = CommonUtils.getUUID();
        }

        // The local traceId from the try block is out of scope here, so this name refers to the
        // ThreadLocal field again.
        traceId.set(id);
    }

    /**
     * 获取TraceId
     * <br/>如果TraceId为空，则自动生成一个
     *
     * @return
     */
    public static String get() {

        String val = traceId.get();

        // Only null triggers creation; a non-blank LogMessage value is stored, otherwise create
        // falls back to reflection or a UUID.
        if (val == null) {
            create(LogMessage.getTraceId());
            val = traceId.get();
        }

        return val;
    }

    /**
     * 重置TraceId<br>
     * <br> 建议使用默认方式create()
     */
    public static void reset() {
        traceId.set(null);
    }

}
