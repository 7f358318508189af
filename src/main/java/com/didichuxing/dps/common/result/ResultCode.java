/*
 * Describes a result code with its name and messages. getIntCode parses the string code and yields
 * -99999999 when it is not a valid integer.
 */
package com.didichuxing.dps.common.result;

import org.apache.commons.lang.math.NumberUtils;

public interface ResultCode {

    public String getCode();

    public String getName();

    public String getMessage();

    public String getDisplayMessage();

    default int getIntCode() {
        return NumberUtils.toInt(getCode(), -99999999);
    }
}
