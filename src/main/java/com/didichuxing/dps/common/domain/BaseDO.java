/*
 * Abstract common parent for DO classes, extending ToString with a fixed serialVersionUID.
 */
package com.didichuxing.dps.common.domain;

import com.didichuxing.dps.common.lang.ToString;

public abstract class BaseDO extends ToString {
    private static final long serialVersionUID = 905284039055269388L;

}
