/*
 * Declares the operations a client offers for membership checks by id and user value, batch
 * checks, field reads, key sizes and closing, and holds a shared no-op instance.
 */
package com.weltetor.apollo.ks.sdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public interface KSClient {
    /**
     * The shared empty client keeps the shape of each answer: every requested id maps to false,
     * every batch key to a new empty set, the field read gives null and size gives 0, so results
     * can be iterated per input key without null checks.
     */
    KSClient empty = new KSClient() {
        @Override
        public boolean contains(String id, String uid) {
            return false;
        }

        @Override
        public Map<String, Boolean> contains(String[] ids, String uid) {
            Map<String, Boolean> result = new HashMap<>();
            for (String id : ids) {
                result.put(id, false);
            }
            return result;
        }

        @Override
        public Map<String, Boolean> contains(Map<String, String> id2values) {
            Map<String, Boolean> result = new HashMap<>();
            for (String id : id2values.keySet()) {
                result.put(id, false);
            }
            return result;
        }

        @Override
        public Map<String, Set<String>> batchGetAllowedIds(Map<String, Map<String, String>> pairs) {
            Map<String, Set<String>> result = new HashMap<>();
            for (String key : pairs.keySet()) {
                result.put(key, new HashSet<String>());
            }
            return result;
        }

        @Override
        public void close() throws IOException {

        }

        @Override
        public int size(String id) {
            return 0;
        }

        @Override
        public String getFieldIfContains(String id, String uid, String field) {
            return null;
        }
    };
    boolean contains(String id, String uid);
    Map<String, Boolean> contains(String[] ids, String uid);
    Map<String, Boolean> contains(Map<String, String> id2values);

    /**
     * Takes a map from a per-user key to that user's groupId-to-value pairs and returns, per key,
     * the set of allowed group ids.
     */
    Map<String, Set<String>> batchGetAllowedIds(Map<String, Map<String, String>> pairs);

    String getFieldIfContains(String id, String uid, String field);

    int size(String id);
    void close() throws IOException ;
}
