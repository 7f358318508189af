/*
 * Concrete common parent for DTO classes, extending ToString with a fixed serialVersionUID.
 */
package com.didichuxing.dps.common.domain;

import com.didichuxing.dps.common.lang.ToString;

public class BaseDTO extends ToString {
    private static final long serialVersionUID = -2456177199018785232L;

}
