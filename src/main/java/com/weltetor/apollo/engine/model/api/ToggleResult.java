/*
 * Carries the outcome of evaluating one toggle: its namespace, name, log rate, type, an optional
 * cache plan and the per-user results. Each value is set through a constructor and afterwards only
 * read.
 */
package com.weltetor.apollo.engine.model.api;

import com.weltetor.apollo.engine.model.toggles.Toggle;

import java.util.ArrayList;
import java.util.List;

public class ToggleResult {
    private String namespace;
    private String name;
    private int logRate;
    /**
     * Stays 0 when the five-argument constructor is used, since only the longer constructor sets
     * it.
     */
    private int cachePlan;
    private Toggle.ToggleType toggleType;
    private List<UserResult> userResults;

    public ToggleResult(String namespace, String name, int logRate, Toggle.ToggleType toggleType,
                        List<UserResult> userResults) {
        this.namespace = namespace;
        this.name = name;
        this.logRate = logRate;
        this.userResults = userResults;
        this.toggleType = toggleType;
    }

    public ToggleResult(String namespace, String name, int logRate, Toggle.ToggleType toggleType,
                        int cachePlan, List<UserResult> userResults) {
        this(namespace, name, logRate, toggleType, userResults);
        this.cachePlan = cachePlan;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public int getLogRate() {
        return logRate;
    }

    public Toggle.ToggleType getToggleType() {
        return toggleType;
    }

    public int getCachePlan() {
        return cachePlan;
    }

    public List<UserResult> getUserResults() {
        return userResults;
    }

    /**
     * The index follows the order of the list passed in; an index outside it makes List.get throw.
     */
    public UserResult getUserResult(int index) {
        return userResults.get(index);
    }

    /**
     * Copies the given results into a new list sized to the argument count, keeping their order.
     */
    public static List<ToggleResult> createList(ToggleResult... results) {
        List<ToggleResult> toggleResults = new ArrayList<>(results.length);
        for (ToggleResult result : results) {
            toggleResults.add(result);
        }
        return toggleResults;
    }
}
