package com.weltetor.apollo.engine.model.namespace;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Namespace {

    private final String name;
    private volatile Set<Long> toggleIds = new HashSet<>();

    /**
     * Replaces the contents in place while holding this namespace's lock. The set returned by
     * getToggleIds stays the same object.
     */
    public void resetToggle(Collection<Long> toggleIds) {
        synchronized (this) {
            this.toggleIds.clear();
            this.toggleIds.addAll(toggleIds);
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
