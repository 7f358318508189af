/*
 * Writes log lines through the caller's slf4j Logger, prefixing each message with tag, trace id,
 * span id, service id and local host, all read at call time. Every info, warn and error overload
 * funnels into one full-argument method per level. That method uses GLOBAL_LOG_TAG when the tag is
 * blank and ServiceId.UNKNOWN when the service id is null. It replaces the NEED_CAL marker with an
 * id computed from the stack. A separate pair of methods writes prebuilt LogMessage objects, which
 * newLogMessage seeds with the trace id and host.
 */
package com.didichuxing.dps.common.support.log;

import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.common.support.trace.Traces;
import com.didichuxing.dps.common.utils.CommonUtils;
import com.didichuxing.dps.common.utils.NetUtils;
import com.didichuxing.qatools.didilog.LogMessage;

import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志工具, 输出带 tag、traceid、spanid、method、host 的日志
 * ServiceId 为 NEED_CAL 时通过调用栈计算调用方
 */
public class Logs {

    private static final Logger LOGGER = LoggerFactory.getLogger(Logs.class);

    public static final String DEFAULT_LOG_TAG = "_undef";
    /**
     * Process-wide tag used whenever a call passes a null, empty or whitespace tag. It is
     * volatile, so a change made on one thread is seen by later log calls on other threads.
     */
    public static volatile String GLOBAL_LOG_TAG = DEFAULT_LOG_TAG;

    /**
     * Positional %n$s slots let the arguments be passed in the order trace, span, method, tag,
     * host, message while the line starts with the tag. With the default tag the line reads
     * _undef||traceid=...||spanid=...||method=...||host=...||_msg=<message>.
     */
    private static final String LOG_FORMAT =
            "%4$s" + "||" + "traceid=%1$s" + "||" + "spanid=%2$s" + "||" + "method=%3$s" + "||"+ "host=%5$s" + "||" + "_msg=%6$s";

    /**
     * LogMessage holds the trace id through static accessors, and it is filled from Traces only
     * when none is set yet. Every new message gets its own host entry.
     */
    public static LogMessage newLogMessage() {
        LogMessage logMessage = new LogMessage();
        if (LogMessage.getTraceId() == null) {
            LogMessage.setTraceId(Traces.getTraceId());
        }
        logMessage.add("host", NetUtils.getLocalHost());
        return logMessage;
    }

    /**
     * A null message is dropped silently. Otherwise the message's own toString is logged as is,
     * without the LOG_FORMAT prefix.
     */
    public static void info(Logger logger, LogMessage logMessage) {
        if (logMessage == null) {
            return;
        }
        logger.info(logMessage.toString());
    }

    public static void error(Logger logger, LogMessage logMessage) {
        if (logMessage == null) {
            return;
        }
        logger.error(logMessage.toString());
    }

    public static void info(Logger logger, String messageFormat, Object... args) {
        info(logger, null, messageFormat, args);
    }

    public static void info(Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        info(null, logger, serviceId, messageFormat, args);
    }

    /**
     * Full info form: the tag falls back to GLOBAL_LOG_TAG, and the caller's {}-style template is
     * expanded with CommonUtils.formatString before it goes into the _msg field.
     */
    public static void info(String logTag, Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        if (isNeedCalServiceId(serviceId)) {
            serviceId = calServiceId();
        }
        logger.info(CommonUtils.formatString(LOG_FORMAT,
                Traces.getTraceId(),
                Traces.getSpanId(),
                Optional.ofNullable(serviceId).orElse(ServiceId.UNKNOWN),
                StringUtils.defaultIfBlank(logTag, GLOBAL_LOG_TAG),
                NetUtils.getLocalHost(),
                CommonUtils.formatString(messageFormat, args)));
    }

    public static void warn(Logger logger, String messageFormat, Object... args) {
        warn(logger, null, messageFormat, args);
    }

    public static void warn(Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        warn(null, logger, serviceId, messageFormat, args);
    }

    public static void warn(String logTag, Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        if (isNeedCalServiceId(serviceId)) {
            serviceId = calServiceId();
        }
        logger.warn(CommonUtils.formatString(LOG_FORMAT,
                Traces.getTraceId(),
                Traces.getSpanId(),
                Optional.ofNullable(serviceId).orElse(ServiceId.UNKNOWN),
                StringUtils.defaultIfBlank(logTag, GLOBAL_LOG_TAG),
                NetUtils.getLocalHost(),
                CommonUtils.formatString(messageFormat, args)));
    }

    public static void error(Logger logger, String messageFormat, Object... args) {
        error(logger, null, messageFormat, args);
    }

    public static void error(Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        // The cast selects the tag-first overload. Without it, a bare null first argument would
        // match both this overload and the Throwable-first overload, and the call would not
        // compile.
        error((String) null, logger, serviceId, messageFormat, args);
    }

    public static void error(String logTag, Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        if (isNeedCalServiceId(serviceId)) {
            serviceId = calServiceId();
        }
        logger.error(CommonUtils.formatString(LOG_FORMAT,
                Traces.getTraceId(),
                Traces.getSpanId(),
                Optional.ofNullable(serviceId).orElse(ServiceId.UNKNOWN),
                StringUtils.defaultIfBlank(logTag, GLOBAL_LOG_TAG),
                NetUtils.getLocalHost(),
                CommonUtils.formatString(messageFormat, args)));
    }

    public static void error(Throwable e, Logger logger, String messageFormat, Object... args) {
        error(e, logger, null, messageFormat, args);
    }

    /**
     * Uses the fixed text "exception" as the message, so only the stack trace carries detail.
     */
    public static void error(Throwable e, Logger logger, ServiceId serviceId) {
        error(e, logger, serviceId, "exception");
    }

    public static void error(Throwable e, Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        error(e, null, logger, serviceId, messageFormat, args);
    }

    /**
     * The Throwable is handed to the logger as a separate last argument, so slf4j prints its stack
     * trace after the formatted line.
     */
    public static void error(Throwable e, String logTag, Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        if (isNeedCalServiceId(serviceId)) {
            serviceId = calServiceId();
        }
        logger.error(CommonUtils.formatString(LOG_FORMAT,
                Traces.getTraceId(),
                Traces.getSpanId(),
                Optional.ofNullable(serviceId).orElse(ServiceId.UNKNOWN),
                StringUtils.defaultIfBlank(logTag, GLOBAL_LOG_TAG),
                NetUtils.getLocalHost(),
                CommonUtils.formatString(messageFormat, args)), e);
    }

    /**
     * 从调用栈中取第一个非Logs的调用方, 生成ServiceId
     *
     * @return 调用方的ServiceId, 取不到时为UNKNOWN
     */
    public static ServiceId calServiceId() {
        try {
            // The stack starts inside this method, so Logs frames are skipped until the first
            // frame of another class. For example, a call from com.x.OrderService.create through
            // Logs.info yields the simple name OrderService and the method create.
            StackTraceElement caller = Arrays.stream(new Throwable().getStackTrace())
                    .filter(e -> !e.getClassName().equals(Logs.class.getName()))
                    .findFirst().orElse(null);
            if (caller == null) {
                return ServiceId.UNKNOWN;
            }
            String classFullName = caller.getClassName();
            // For a class with no package, lastIndexOf gives -1, and the +1 then keeps the whole
            // name.
            String simpleName = classFullName.substring(classFullName.lastIndexOf(".") + 1);
            return ServiceId.create(simpleName, caller.getMethodName());
        } catch (Exception ex) {
            LOGGER.error("calServiceId exception", ex);
        }
        return ServiceId.UNKNOWN;
    }

    private static boolean isNeedCalServiceId(ServiceId serviceId) {
        // Compared by reference, so only the NEED_CAL constant itself triggers stack inspection.
        return serviceId != null && serviceId == ServiceId.NEED_CAL;
    }

}
