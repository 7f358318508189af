package com.didichuxing.dps.common.support.template;

import com.didichuxing.dps.common.exception.ArgsCheckException;
import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.support.log.LoggerSupport;

/**
 * Helpers for template services and their executors: argument checks and logging.
 */
public interface TemplateSupport extends LoggerSupport {

    /**
     * Throws ArgsCheckException with code ILLEGAL_PARAM and the formatted message when expression
     * is false.
     */
    default void checkArgs(boolean expression, String messageFormat, Object... args) throws ArgsCheckException {
        if (!expression) {
            throw new ArgsCheckException(ResultCodes.ILLEGAL_PARAM, messageFormat, args);
        }
    }
}
