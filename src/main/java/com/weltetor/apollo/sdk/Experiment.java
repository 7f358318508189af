package com.weltetor.apollo.sdk;

import java.util.List;
import java.util.Map;

public interface Experiment {

    /**
     * Get a parameter value.
     *
     * @param parameterName parameter name.
     * @param defaultValue the default value.
     * @param <T> the type of parameter value.
     * @return the parameter value.
     */
    <T> T getParameter(String parameterName, T defaultValue);

    /**
     *
     * @return All parameters of the experiment.
     */
    Map<String, Object> getAllParameters();

    /**
     * @return test key of the experiment.
     */
    String getTestKey();

    /**
     * @return names of the i18n parameters.
     */
    List<String> getI18nParameterNames();

    /**
     * @return the group name of the experiment.
     */
    String getGroupName();
}
