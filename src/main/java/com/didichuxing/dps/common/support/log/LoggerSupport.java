/*
 * Mixin interface whose default methods forward each call unchanged to the matching static Logs
 * method. Implementing classes can call info, warn and error directly, and they get the same line
 * format, tag and service-id handling as Logs.
 */
package com.didichuxing.dps.common.support.log;

import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.qatools.didilog.LogMessage;

import org.slf4j.Logger;

public interface LoggerSupport {

    default void info(Logger logger, LogMessage logMessage) {
        Logs.info(logger, logMessage);
    }

    default void info(Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        Logs.info(logger, serviceId, messageFormat, args);
    }

    default void warn(Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        Logs.warn(logger, serviceId, messageFormat, args);
    }

    default void error(Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        Logs.error(logger, serviceId, messageFormat, args);
    }

    default void error(Throwable e, Logger logger, ServiceId serviceId, String messageFormat, Object... args) {
        Logs.error(e, logger, serviceId, messageFormat, args);
    }

}
