/*
 * Carries a user id plus string attributes for toggle and degrade lookups; the with methods add
 * attributes in place and return the same object.
 */
package com.weltetor.apollo.sdk;

import java.util.HashMap;
import java.util.Map;

public class ApolloUser{

    private String id;

    private Map<String, String> map = new HashMap<>();

    public ApolloUser(String id) {
        this.id = id;
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    public ApolloUser with(String key, String value) {
        map.put(key, value);
        return this;
    }

    public ApolloUser with(Map<String, String> pairs) {
        map.putAll(pairs);
        return this;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getMap() {
        return map;
    }

}
