/*
 * Holds a namespace name together with its list of toggle statuses; the list reference is stored
 * and returned exactly as passed in, without copying.
 */
package com.weltetor.apollo.sdk.model.status;

import java.util.List;

public class NamespaceStatus {

    private final String name;

    private final List<ToggleStatus> toggleStatuses;

    public NamespaceStatus(String name, List<ToggleStatus> toggles) {
        this.name = name;
        this.toggleStatuses = toggles;
    }

    public String getName() {
        return name;
    }

    public List<ToggleStatus> getToggleStatuses() {
        return toggleStatuses;
    }
}
