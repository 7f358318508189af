/*
 * Concrete common parent for VO classes, extending ToString with a fixed serialVersionUID.
 */
package com.didichuxing.dps.common.domain;

import com.didichuxing.dps.common.lang.ToString;

public class BaseVO extends ToString {
    private static final long serialVersionUID = -6979883002823216489L;

}
