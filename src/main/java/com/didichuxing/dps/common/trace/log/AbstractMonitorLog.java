package com.didichuxing.dps.common.trace.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.didichuxing.dps.common.support.log.Logs;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.common.utils.CommonUtils;
import com.didichuxing.qatools.didilog.LogMessage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监控日志
 */
public abstract class AbstractMonitorLog {
    private static final Logger LOGGER         = LoggerFactory.getLogger(AbstractMonitorLog.class);

    /** The constant CHARSET. */
    protected static final String CHARSET      = "UTF-8";
    /** The constant YYYY_MM_DD. */
    protected static final String YYYY_MM_DD   = ".%d{yyyy-MM-dd}";
    /** The constant M_N. */
    protected static final String M_N          = "[%-5level][%d{yyyy-MM-dd HH:mm:ss.SSSZ}][%thread] %m%n";
    /** The constant DIR_NAME. */
    protected static final String DIR_NAME     = "logs" + File.separator + "dps_monitor";
    /** The constant USER_HOME. */
    protected static final String USER_HOME    = "user.home";

    /**
     * 获取日志文件 Logger
     *
     * @param logFileName the log name
     * @param loggerName  the logger name
     * @return the logger
     */
    public static Logger getLogger(final String logFileName, final String loggerName) {
        // Any failure below, including a directory that cannot be created, returns this class's
        // own logger instead of throwing.
        try {
            // The cast requires logback as the bound SLF4J backend; any other binding throws
            // ClassCastException, which the catch turns into the fallback logger.
            LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

            final RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();
            appender.setAppend(true);
            appender.setContext(loggerContext);

            // Builds <user.home>/logs/dps_monitor/. The separator check keeps a home path such as
            // "/home/app/" from producing "//logs".
            String parentPath = System.getProperty(USER_HOME);
            if (!parentPath.endsWith(File.separator)) {
                parentPath = parentPath + File.separator;
            }
            final String dirName = parentPath + DIR_NAME + File.separator;
            final File file = new File(dirName);
            // An existing directory is not an error; only a failed mkdirs, which also creates
            // missing parents, throws.
            if (!file.exists() && !file.mkdirs()) {
                throw new IOException(CommonUtils.formatString("create dps_monitor directory[{}] exception",
                        file.getAbsolutePath()));
            }
            final String fileName = dirName + logFileName;

            appender.setFile(fileName);

            // The encoder is started before it is attached. Each line holds level, timestamp with
            // zone offset, thread and message.
            final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            encoder.setPattern(M_N);
            encoder.setCharset(Charset.forName(CHARSET));
            encoder.setContext(loggerContext);
            encoder.start();

            appender.setEncoder(encoder);

            // Rolls once a day by appending the date pattern to the file name, and keeps 14 days
            // of rolled files.
            final TimeBasedRollingPolicy<ILoggingEvent> timeBasedRollingPolicy = new TimeBasedRollingPolicy<>();
            timeBasedRollingPolicy.setParent(appender);
            timeBasedRollingPolicy.setContext(loggerContext);
            timeBasedRollingPolicy.setFileNamePattern(fileName + YYYY_MM_DD);
            timeBasedRollingPolicy.setMaxHistory(14);
            timeBasedRollingPolicy.start();

            appender.setRollingPolicy(timeBasedRollingPolicy);
            appender.start();

            // Call once per logger name. Logback keeps one logger per name, and each call attaches
            // a further appender to it.
            ch.qos.logback.classic.Logger log = loggerContext.getLogger(loggerName);
            if (appender != null) {
                log.addAppender(appender);
            }
            // Fixed at INFO. Non-additive, so these lines reach only this file and not the root
            // appenders.
            log.setLevel(Level.INFO);
            log.setAdditive(false);

            return log;
        } catch (Exception e) {
            // The fallback writes through the host's normal logging configuration, not to a
            // monitor file.
            LOGGER.error("monitor log create exception, using default logger", e);
            return LOGGER;
        }
    }

    /**
     * 获取 {@link org.slf4j.Logger}
     *
     * @return the logger
     */
    public abstract Logger getLogger();

    /**
     * 获取日志标签
     *
     * @return the log tag
     */
    public abstract String getLogTag();


    /**
     * Info.
     *
     * @param logMessage the log message
     */
    public void info(final LogMessage logMessage) {
        // A null message is dropped without any output.
        if (logMessage == null) {
            return;
        }
        Logs.info(getLogger(), logMessage);
    }

    /**
     * Error.
     *
     * @param logMessage the log message
     */
    public void error(final LogMessage logMessage) {
        if (logMessage == null) {
            return;
        }
        Logs.error(getLogger(), logMessage);
    }

    /**
     * 打印信息日志
     *
     * @param serviceId     the service id
     * @param messageFormat the message format
     * @param args          the args
     */
    public void info(final ServiceId serviceId, final String messageFormat, final Object... args) {
        // The tag is recomputed on every call. A null serviceId is logged as ServiceId.UNKNOWN.
        Logs.info(calLogTag(), getLogger(), nonNullServiceId(serviceId), messageFormat, args);
    }

    /**
     * Info.
     *
     * @param serviceId     the service id
     * @param messageFormat the message format
     * @param args          the args
     * @param logTag        the user log tag
     */
    public void info(final String logTag, final ServiceId serviceId, final String messageFormat, final Object... args) {
        // A null, empty or whitespace tag falls back to calLogTag().
        Logs.info(StringUtils.defaultIfBlank(logTag, calLogTag()), getLogger(), nonNullServiceId(serviceId), messageFormat, args);
    }

    /**
     * 打印警告日志
     *
     * @param serviceId    the service id
     * @param messageFormat the message format
     * @param args         the args
     */
    public void warn(final ServiceId serviceId, final String messageFormat, final Object... args) {
        Logs.warn(calLogTag(), getLogger(), nonNullServiceId(serviceId), messageFormat, args);
    }

    /**
     * 打印错误日志
     *
     * @param serviceId    the service id
     * @param messageFormat the message format
     * @param args         the args
     */
    public void error(final ServiceId serviceId, final String messageFormat, final Object... args) {
        Logs.error(calLogTag(), getLogger(), nonNullServiceId(serviceId), messageFormat, args);
    }


    /**
     * Error.
     *
     * @param serviceId     the service id
     * @param messageFormat the message format
     * @param args          the args
     * @param logTag        the user log tag
     */
    public void error(final String logTag, final ServiceId serviceId, final String messageFormat, final Object... args) {
        Logs.error(StringUtils.defaultIfBlank(logTag, calLogTag()), getLogger(), nonNullServiceId(serviceId), messageFormat, args);
    }

    /**
     * 打印错误日志
     *
     * @param t            the throwable
     * @param serviceId    the service id
     * @param messageFormat the message format
     * @param args         the args
     */
    public void error(final Throwable t, final ServiceId serviceId, final String messageFormat, final Object... args) {
        Logs.error(t, calLogTag(), getLogger(), nonNullServiceId(serviceId), messageFormat, args);
    }

    /**
     * Cal log tag string.
     *
     * @return the string
     */
    public String calLogTag() {
        // Example: with GLOBAL_LOG_TAG "_undef" and log tag "dao", the result is
        // "_dps_monitor_dao". A blank log tag uses the logger's name instead.
        return (Logs.DEFAULT_LOG_TAG.equals(Logs.GLOBAL_LOG_TAG) ? "_dps" : Logs.GLOBAL_LOG_TAG) + "_monitor_"
               + StringUtils.defaultIfBlank(getLogTag(), getLogger().getName());
    }

    /**
     * serviceId 非空
     *
     * @param serviceId the service id
     * @return the service id
     */
    private ServiceId nonNullServiceId(final ServiceId serviceId) {
        // Lets every logging method accept a null serviceId.
        return Optional.ofNullable(serviceId).orElse(ServiceId.UNKNOWN);
    }
}
