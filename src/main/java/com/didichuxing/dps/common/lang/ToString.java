package com.didichuxing.dps.common.lang;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Serializable base whose toString lists the fields of the concrete class by reflection.
 */
public abstract class ToString implements Serializable {

    private static final long serialVersionUID = -2791727285441960524L;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
