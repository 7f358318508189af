package com.weltetor.apollo.engine.model.namespace;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Namespace {

    private final String name;
    private volatile Set<Long> toggleIds = new HashSet<>();

    /**
     * Puts a new set in place while holding this namespace's lock. A set returned by getToggleIds
     * earlier is never changed, so readers need no lock.
     */
    public void resetToggle(Collection<Long> toggleIds) {
        synchronized (this) {
            this.toggleIds = new HashSet<>(toggleIds);
        }
    }

    public Namespace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Set<Long> getToggleIds() {
        return toggleIds;
    }

}
