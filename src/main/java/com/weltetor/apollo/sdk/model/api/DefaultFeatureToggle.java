/*
 * Stands in as a toggle that is never allowed or hit, with log rate and cache plan 0 and type
 * LAUNCH; its allow() writes no log and sends no report. MultipleToggles returns it with user id
 * "_" for a name it lacks.
 */
package com.weltetor.apollo.sdk.model.api;

import com.weltetor.apollo.engine.model.toggles.Toggle;
import com.weltetor.apollo.sdk.Experiment;
import com.weltetor.apollo.sdk.FeatureToggle;

/**
 * Default FeatureToggle instance, never allowed.
 * Return when toggle can not be found
 */
public class DefaultFeatureToggle implements FeatureToggle {
    private String toggleName;
    private String userId;

    public DefaultFeatureToggle(String toggleName, String userId) {
        this.toggleName = toggleName;
        this.userId = userId;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    public String getToggleName(){
        return this.toggleName;
    }

    @Override
    public boolean allow() {
        return false;
    }

    @Override
    public Experiment getExperiment() {
        // Each call builds a new DefaultExperiment from the toggle name, so its test key has the
        // form "<name>:0:_".
        return new DefaultExperiment(this.toggleName);
    }

    @Override
    public boolean hit() {
        return false;
    }

    @Override
    public int getLogRate() {
        return 0;
    }

    @Override
    public Toggle.ToggleType getToggleType() {
        return Toggle.ToggleType.LAUNCH;
    }

    @Override
    public int getCachePlan() {
        return 0;
    }
}
