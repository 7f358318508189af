/*
 * Turns a value into a string. Collections and maps go through JsonMapper as JSON; other values
 * use toString(). If serialization fails, the error is logged and the value falls back to
 * toString(). A null value reaches value.toString() and throws NullPointerException.
 */
package com.weltetor.apollo.sdk.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.weltetor.apollo.message.JsonMapper;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConvertUtils {

    private static Logger logger = LoggerFactory.getLogger(ConvertUtils.class);

    public static String toString(Object value) {
        if (value instanceof Collection || value instanceof Map) {
            try {
                return JsonMapper.writeValueAsString(value);
            } catch (JsonProcessingException e) {
                logger.error("using jsonMapper convert object[{}} error", value, e);
            }
        }
        return value.toString();
    }
}
