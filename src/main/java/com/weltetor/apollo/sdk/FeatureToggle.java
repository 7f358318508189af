/*
 * Read-only view of one toggle decision for one user: whether it allows or hits, plus its
 * experiment, log rate, type and cache plan.
 */
package com.weltetor.apollo.sdk;

import com.weltetor.apollo.engine.model.toggles.Toggle;

public interface FeatureToggle {

    String getUserId();

    String getToggleName();

    boolean allow();

    Experiment getExperiment();

    boolean hit();

    int getLogRate();

    Toggle.ToggleType getToggleType();

    /**
     * @return Cache dye plan.
     */
    int getCachePlan();
}
