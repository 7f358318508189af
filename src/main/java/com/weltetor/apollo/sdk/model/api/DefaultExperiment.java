/*
 * Stands in for an experiment with no parameters: every lookup returns the caller's default, the
 * parameter map is a fresh empty HashMap on each call, and the group name is "_".
 */
package com.weltetor.apollo.sdk.model.api;

import com.weltetor.apollo.sdk.Experiment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default Experiment object, without any parameters.
 */
public class DefaultExperiment implements Experiment {
    private final String name;

    public DefaultExperiment(String name) {
        this.name = name;
    }

    @Override
    public <T> T getParameter(String paramName, T defaultValue) {
        return defaultValue;
    }

    @Override
    public Map<String, Object> getAllParameters() {
        return new HashMap<String, Object>();
    }

    @Override
    public String getTestKey() {
        // The second argument has no placeholder and is ignored, so the name "checkout" gives
        // "checkout:0:_", whose third part matches the "_" group name.
        return String.format("%s:0:_", this.name, "_");
    }

    @Override
    public List<String> getI18nParameterNames() {
        return Collections.emptyList();
    }

    @Override
    public String getGroupName() {
        return "_";
    }
}
