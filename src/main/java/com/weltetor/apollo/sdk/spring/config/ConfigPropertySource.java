/*
 * Exposes the key/value map of a MultiConfResult to the Spring Environment as an enumerable
 * property source. Property names come from the map's key set and lookups read the same map, both
 * through source.values() on each call.
 */
package com.weltetor.apollo.sdk.spring.config;

import com.weltetor.apollo.sdk.model.api.MultiConfResult;

import java.util.HashSet;
import java.util.Set;

import org.springframework.core.env.EnumerablePropertySource;

public class ConfigPropertySource extends EnumerablePropertySource<MultiConfResult> {

    private static final String[] EMPTY_ARRAY = new String[0];

    public ConfigPropertySource(String name, MultiConfResult source) {
        super(name, source);
    }

    @Override
    public String[] getPropertyNames() {
        Set<String> propertyNames = new HashSet<>();
        for (String key : source.values().keySet()) {
            propertyNames.add(key);
        }
        // An empty key set returns the shared zero-length array instead of allocating a new one.
        if (propertyNames.isEmpty()) {
            return EMPTY_ARRAY;
        }
        return propertyNames.toArray(new String[propertyNames.size()]);
    }

    @Override
    public Object getProperty(String name) {
        return source.values().get(name);
    }

    @Override
    public String getName() {
        return super.getName();
    }
}
