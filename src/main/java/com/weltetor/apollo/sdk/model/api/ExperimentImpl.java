/*
 * Holds an experiment's test key, its parameter map and its i18n parameter names, and reads
 * parameters out of the map as the type of the caller's default. The group name is the third
 * ":"-separated part of the test key.
 */
package com.weltetor.apollo.sdk.model.api;

import com.weltetor.apollo.sdk.Experiment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ExperimentImpl implements Experiment {
    private final String testKey;
    private final Map<String, Object> params;
    private final List<String> i18nParameterNames;

    public ExperimentImpl(String testKey) {
        this(testKey, new HashMap<String, Object>(), Collections.<String>emptyList());
    }

    public ExperimentImpl(String testKey, Map<String, Object> params) {
        this(testKey, params, Collections.<String>emptyList());
    }

    public ExperimentImpl(String testKey, Map<String, Object> params, List<String> i18nParameterNames) {
        this.testKey = testKey;
        this.params = params;
        this.i18nParameterNames = i18nParameterNames;
    }

    /**
     * The stored value is converted through its string form to the type of defaultValue: "12" with
     * a default of 0 gives 12, while "abc" fails to parse and the catch returns 0. A missing key,
     * a blank value or a default of a type not listed here, such as Boolean, also yields
     * defaultValue.
     */
    @Override
    public <T> T getParameter(String paramName, T defaultValue) {
        try {
            if (this.params.containsKey(paramName)) {
                String valueStr = this.params.get(paramName).toString();
                if (StringUtils.isBlank(valueStr)) {
                    return defaultValue;
                }
                if (defaultValue instanceof Integer) {
                    return (T) Integer.valueOf(valueStr);
                } else if (defaultValue instanceof Float) {
                    return (T) Float.valueOf(valueStr);
                } else if (defaultValue instanceof Double) {
                    return (T) Double.valueOf(valueStr);
                } else if (defaultValue instanceof String) {
                    return (T) valueStr;
                } else if (defaultValue instanceof Long) {
                    return (T) Long.valueOf(valueStr);
                }
            }
            return defaultValue;
        } catch (Throwable e) {
            return defaultValue;
        }

    }

    @Override
    public Map<String, Object> getAllParameters() {
        // Returns the stored map itself, not a copy.
        return this.params;
    }

    @Override
    public String getTestKey() {
        return testKey;
    }

    @Override
    public List<String> getI18nParameterNames() {
        return i18nParameterNames;
    }

    @Override
    public String getGroupName() {
        // "exp:3:control" gives "control"; any other number of parts gives "". String.split drops
        // trailing empty parts, so "exp:3:" has two parts and also gives "".
        String[] split = this.testKey.split(":");
        if (split.length == 3) {
            return split[2];
        } else {
            return "";
        }
    }
}
