package com.didichuxing.dps.common.support.context;

/**
 * Priority level of the current request; notifications may go to level specific receivers.
 */
public enum RequestLevelEnum {
    Default,
    P0
}
