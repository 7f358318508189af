/*
 * Adds no state or behaviour of its own: each of the three constructors forwards its arguments
 * unchanged to the matching DpsException constructor.
 */
package com.didichuxing.dps.monitor.service.common.exception;

import com.didichuxing.dps.common.exception.DpsException;

/**
 * 机器人相关异常
 */
public class RobotException extends DpsException {

    private static final long serialVersionUID = 3658677856520590574L;

    public RobotException() {
        super();
    }

    public RobotException(String messageFormat, Object... args) {
        super(messageFormat, args);
    }

    public RobotException(Throwable cause, String messageFormat, Object... args) {
        super(cause, messageFormat, args);
    }
}
