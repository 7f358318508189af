/*
 * Implements KVStore on a pool of Jedis connections, either passed in or built by
 * JedisResourcePoolCreater. Every operation borrows one connection in try-with-resources, so it
 * goes back to the pool even when the command throws. The two batch membership checks queue all
 * SISMEMBER calls on one pipeline, sync once and only then read the responses. close shuts the
 * shared pool.
 */
package com.weltetor.apollo.ks.common.kv.codis;

import com.wandoulabs.jodis.JedisResourcePool;
import com.weltetor.apollo.ks.common.kv.KVStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;

public class Codis implements KVStore {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final JedisResourcePool jedisPool;

    // Renames KEYS[1] to KEYS[2] only if KEYS[1] exists, otherwise returns 'NOT EXISTED'
    public final static String REDIS_RENAME_LUA = "local isExisted = redis.call('exists', KEYS[1]);" +
            "if isExisted == 1 then " +
            "return redis.call('rename', KEYS[1], KEYS[2]); " +
            "end " +
            "return 'NOT EXISTED'";

    /**
     * Builds the pool from the ks.properties resource; fails if that resource is missing or its
     * zk.address is empty.
     */
    public static Codis create() throws Exception {
        return new Codis(JedisResourcePoolCreater.create());
    }

    public static Codis create(CodisConfiguration configuration) {
        JedisResourcePool resourcePool = JedisResourcePoolCreater.create(configuration);
        return new Codis(resourcePool);
    }

    public Codis(JedisResourcePool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public long sadd(String groupID, String... examples) {
        try (Jedis jedis = jedisPool.getResource()) {
            // Returns how many of the given members were newly added; members already present are
            // not counted.
            return jedis.sadd(groupID, examples);
        }
    }

    @Override
    public boolean sismember(String groupID, String example) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.sismember(groupID, example);
        }
    }

    @Override
    public long delete(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            // Returns the number of keys removed, 0 when the key did not exist.
            return jedis.del(key);
        }
    }

    @Override
    public int size(String groupID) {
        try (Jedis jedis = jedisPool.getResource()) {
            // SCARD returns a Long; intValue truncates counts beyond the int range, and a missing
            // key counts as 0.
            return jedis.scard(groupID).intValue();
        }
    }

    @Override
    public String rename(String oldGroupID, String newGroupID) {
        try (Jedis jedis = jedisPool.getResource()) {
            // The script gets both names as KEYS and no ARGV; the reply is OK from RENAME or the
            // NOT EXISTED string, converted with toString.
            return jedis.eval(REDIS_RENAME_LUA, Arrays.asList(oldGroupID, newGroupID), new ArrayList<>()).toString();
        }
    }

    @Override
    public String put(String key, String value) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.set(key, value);
        }
    }

    @Override
    public boolean isExisted(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.exists(key);
        }
    }

    @Override
    public String get(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            // Returns null when the key is absent.
            return jedis.get(key);
        }
    }

    @Override
    public Set<String> smembers(String groupID) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.smembers(groupID);
        }
    }

    @Override
    public void hmset(String key, Map<String, String> hash) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.hmset(key, hash);
        }
    }

    @Override
    public int hlen(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.hlen(key).intValue();
        }
    }

    @Override
    public Map<String, Boolean> sismember(Map<String, String> kvs) {

        // Each map entry is one check: the key names the set and the value is the member tested,
        // so only one member per set can be checked per call.
        try (Jedis jedis = jedisPool.getResource()) {
            Map<String, Boolean> result = new HashMap<>();
            Map<String, Response<Boolean>> responseMap = new HashMap<>();
            Pipeline pipeline = jedis.pipelined();
            for (String key : kvs.keySet()) {
                responseMap.put(key, pipeline.sismember(key, kvs.get(key)));
            }

            // sync must run before any Response.get, which otherwise throws because the reply has
            // not arrived.
            pipeline.sync();
            for (String key : responseMap.keySet()) {
                result.put(key, responseMap.get(key).get());
            }

            return result;
        }
    }

    /**
     * Each outer key maps set names to the member to test in each; the result maps the outer key
     * to the set names where the member was found, or to an empty set. For {u1: {s1: a, s2: b}}
     * with a in s1 only, the result is {u1: {s1}}.
     */
    @Override
    public Map<String, Set<String>> batchIsMembers(Map<String, Map<String, String>> kvs) {
        try (Jedis jedis = jedisPool.getResource()) {
            Map<String, Set<String>> result = new HashMap<>(kvs.size());
            Map<String, Map<String, Response<Boolean>>> responses = new HashMap<>(kvs.size());

            Pipeline pipeline = jedis.pipelined();
            for (String key : kvs.keySet()) {
                Map<String, String> innerKvs = kvs.get(key);
                HashMap<String, Response<Boolean>> responseHashMap = new HashMap<>(innerKvs.size());
                for (String setKey : innerKvs.keySet()) {
                    responseHashMap.put(setKey, pipeline.sismember(setKey, innerKvs.get(setKey)));
                }

                responses.put(key, responseHashMap);
            }

            pipeline.sync();

            // For each outer key, collect the set keys whose membership check succeeded
            for (String key : kvs.keySet()) {
                Map<String, Response<Boolean>> responseMap = responses.get(key);
                Set<String> userAllowed = new HashSet<>();
                for (String k : responseMap.keySet()) {
                    if (responseMap.get(k).get().equals(true)) {
                        userAllowed.add(k);
                    }
                }

                result.put(key, userAllowed);
            }

            return result;
        }
    }

    @Override
    public List<String> hmget(final String groupID, final String... fields) {
        try (Jedis jedis = jedisPool.getResource()) {
            // Returns values in field order, with null for fields absent from the hash.
            return jedis.hmget(groupID, fields);
        }
    }

    @Override
    public void close() throws IOException {
        jedisPool.close();
    }
}
