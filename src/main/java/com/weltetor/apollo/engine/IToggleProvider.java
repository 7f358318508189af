/*
 * Looks up toggles by one name, by several names or by namespace. The shared empty implementation
 * returns null from every lookup, including the list-returning ones, so callers using it must
 * handle null rather than an empty list.
 */
package com.weltetor.apollo.engine;

import com.weltetor.apollo.engine.model.toggles.Toggle;

import java.util.List;

public interface IToggleProvider {

    IToggleProvider empty = new IToggleProvider() {
        @Override
        public Toggle getByName(String name) {
            return null;
        }

        @Override
        public List<Toggle> getByNames(String[] names) {
            return null;
        }

        @Override
        public List<Toggle> getByNamespace(String namespace) {
            return null;
        }
    };

    Toggle getByName(String name);

    List<Toggle> getByNames(String[] names);

    List<Toggle> getByNamespace(String namespace);

}
