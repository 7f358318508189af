/*
 * Lighter variant of Logs that writes only the caller's formatted message, prefixed by the service
 * id in square brackets when one is given. It adds no trace, tag or host fields, and it gives
 * NEED_CAL no special handling. The overloads without a ServiceId pass null, which drops the
 * prefix.
 */
package com.didichuxing.dps.common.support.log;

import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.common.utils.CommonUtils;

import java.util.Optional;

import org.slf4j.Logger;

public class SimpleLogs {

    /**
     * Prefix and message are joined with no separator. A service id printing as X with the message
     * "hi" gives "[X]hi", and a null id gives just "hi".
     */
    private static final String LOG_FORMAT = "{}{}";

    public static void info(Logger logger, String messageFormat, Object... args) {
        info(logger, null, messageFormat, args);
    }

    public static void info(Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        logger.info(CommonUtils.formatString(LOG_FORMAT,
                getLogPrefix(serviceId),
                CommonUtils.formatString(messageFormat, args)));
    }

    public static void warn(Logger logger, String messageFormat, Object... args) {
        warn(logger, null, messageFormat, args);
    }

    public static void warn(Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        logger.warn(CommonUtils.formatString(LOG_FORMAT,
                getLogPrefix(serviceId),
                CommonUtils.formatString(messageFormat, args)));
    }

    public static void error(Logger logger, String messageFormat, Object... args) {
        error(logger, null, messageFormat, args);
    }

    public static void error(Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        logger.error(CommonUtils.formatString(LOG_FORMAT,
                getLogPrefix(serviceId),
                CommonUtils.formatString(messageFormat, args)));
    }

    public static void error(Throwable e, Logger logger, String messageFormat, Object... args) {
        error(e, logger, null, messageFormat, args);
    }

    /**
     * The Throwable is passed as the logger's last argument, so its stack trace is printed after
     * the line.
     */
    public static void error(Throwable e, Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        logger.error(CommonUtils.formatString(LOG_FORMAT,
               getLogPrefix(serviceId),
                CommonUtils.formatString(messageFormat, args)), e);
    }

    private static String getLogPrefix(ServiceId serviceId) {
      // The bracketed text is whatever ServiceId's toString returns.
      return Optional.ofNullable(serviceId).map(id -> "[" + id + "]").orElse("");
    }

}
