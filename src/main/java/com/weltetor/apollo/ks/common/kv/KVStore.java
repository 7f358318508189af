/*
 * Store contract with plain string values, sets and hashes, two map-based batch membership checks
 * and a close that can throw IOException; Codis implements it.
 */
package com.weltetor.apollo.ks.common.kv;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface KVStore {

    long sadd(String groupID, String... examples);

    boolean sismember(String groupID, String example);

    long delete(String key);

    int size(String groupID);

    String rename(String oldGroupID, String newGroupID);

    String put(String key, String value);

    boolean isExisted(String key);

    String get(String key);

    Set<String> smembers(String groupID);

    List<String> hmget(String groupID, String... fields);

    void hmset(String key, Map<String, String> hash);

    int hlen(String key);

    Map<String, Boolean> sismember(Map<String, String> kvs);

    Map<String, Set<String>> batchIsMembers(Map<String, Map<String, String>> kvs);

    void close() throws IOException;
}
