/*
 * Answers every query as if nothing were stored: false, empty maps with no entries for the
 * requested ids, and zero, while the field lookup throws and close does nothing.
 */
package com.weltetor.apollo.ks.sdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IntegrationKSClient implements KSClient {
    @Override
    public boolean contains(String id, String uid) {
        return false;
    }

    @Override
    public Map<String, Boolean> contains(String[] ids, String uid) {
        return new HashMap<>();
    }

    @Override
    public Map<String, Boolean> contains(Map<String, String> id2values) {
        return new HashMap<>();
    }

    @Override
    public Map<String, Set<String>> batchGetAllowedIds(Map<String, Map<String, String>> pairs) {
        return new HashMap<>();
    }

    @Override
    public String getFieldIfContains(String id, String uid, String field) {
        // Callers must be ready for this unchecked exception, since the other methods return
        // neutral values instead.
        throw new RuntimeException("Not support, because ks configuration file not existed.");
    }

    @Override
    public int size(String id) {
        return 0;
    }

    @Override
    public void close() throws IOException {

    }
}
