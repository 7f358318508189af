/*
 * Indexes evaluated feature toggles by toggle name so one can be picked out of a batch.
 */
package com.weltetor.apollo.sdk.model.api;

import com.weltetor.apollo.sdk.FeatureToggle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MultipleToggles {
    // key: toggleName
    private final HashMap<Object, FeatureToggle> toggleMap;

    public MultipleToggles(List<FeatureToggle> featureToggles) {
        this.toggleMap = new HashMap<Object, FeatureToggle>();
        // When two toggles share a name, the later one in the list replaces the earlier one.
        for (FeatureToggle toggle : featureToggles) {
            this.toggleMap.put(toggle.getToggleName(), toggle);
        }
    }

    /**
     * Never returns null: an unknown name yields a never-allowed DefaultFeatureToggle with user id
     * "_".
     */
    public FeatureToggle getByName(String name) {
        if (this.toggleMap.containsKey(name)) {
            return toggleMap.get(name);
        } else {
            return new DefaultFeatureToggle(name, "_");
        }
    }

    public int size() {
        return toggleMap.size();
    }

    public Collection<FeatureToggle> values() {
        return toggleMap.values();
    }

    /**
     * Empty instance, on which every lookup gives the default toggle.
     */
    public static class Default extends MultipleToggles {
        public Default() {
            super(new ArrayList<FeatureToggle>());
        }
    }
}
