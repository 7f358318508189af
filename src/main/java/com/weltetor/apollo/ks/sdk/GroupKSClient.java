/*
 * Answers membership and field queries against a key-value store, first turning each caller id and
 * user value into a store key through the Group. The batch methods build key-to-value maps and
 * send them in one store call. They then use a key-to-id map, filled in the same loop, to map the
 * answers back to the caller's ids. size passes the id straight to the store without the Group,
 * and close hands shutdown to the store.
 */
package com.weltetor.apollo.ks.sdk;

import com.weltetor.apollo.ks.common.Group;
import com.weltetor.apollo.ks.common.group.UnmodifiableBucketGroup;
import com.weltetor.apollo.ks.common.kv.KVStore;
import com.weltetor.apollo.ks.common.kv.codis.Codis;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupKSClient implements KSClient {
    private final Group group;
    private final KVStore kvStore;

    /**
     * Wires an UnmodifiableBucketGroup to a store from Codis.create; any exception from that call
     * propagates to the caller.
     */
    public static GroupKSClient create() throws Exception {
        Group group = new UnmodifiableBucketGroup();
        KVStore codis = Codis.create();
        return new GroupKSClient(group, codis);
    }

    public GroupKSClient(Group group, KVStore kvStore) {
        this.group = group;
        this.kvStore = kvStore;
    }

    @Override
    public boolean contains(String id, String uid) {
        return kvStore.sismember(group.getGroupID(id, uid), uid);
    }

    @Override
    public Map<String, Boolean> contains(String[] ids, String uid) {
        // Every id is paired with the same uid; duplicate ids collapse into one map entry, so the
        // result holds one entry per distinct id.
        Map<String, String> id2Values = new HashMap<>();
        for (String id : ids) {
            id2Values.put(id, uid);
        }
        return contains(id2Values);
    }

    @Override
    public Map<String, Boolean> contains(Map<String, String> id2values) {
        Map<String, String> group2Id = new HashMap<>();
        Map<String, String> groupKey2Values = new HashMap<>();
        for (String id : id2values.keySet()) {
            String userValue = id2values.get(id);
            String groupKey = this.group.getGroupID(id, userValue);
            groupKey2Values.put(groupKey, userValue);
            // If two ids yield the same group key, the later id overwrites both entries, and the
            // result then carries only that later id.
            group2Id.put(groupKey, id);
        }
        Map<String, Boolean> groupResult = kvStore.sismember(groupKey2Values);
        Map<String, Boolean> result = new HashMap<>();
        for (String group : groupResult.keySet()) {
            result.put(group2Id.get(group), groupResult.get(group));
        }
        return result;
    }

    @Override
    public Map<String, Set<String>> batchGetAllowedIds(Map<String, Map<String, String>> pairs) {
        Map<String, Map<String, String>> groups = new HashMap<>(pairs.size());
        Map<String, String> groupIdsMap = new HashMap<>();
        for (String key : pairs.keySet()) {
            Map<String, String> singleUserGroupValues = pairs.get(key);
            HashMap<String,String> singleUser = new HashMap<>();
            for (String groupId : singleUserGroupValues.keySet()) {
                String value = singleUserGroupValues.get(groupId);
                String groupName = group.getGroupID(groupId, value);
                // This reverse map is shared by every user, so a group key maps back to whichever
                // groupId last produced it.
                groupIdsMap.put(groupName, groupId);
                singleUser.put(groupName, value);
            }
            groups.put(key, singleUser);
        }
        Map<String, Set<String>> multiAllowedGroupIds = kvStore.batchIsMembers(groups);
        // Only keys already in the store's map are overwritten, each non-empty set of group keys
        // being swapped for the caller's group ids via groupIdsMap; empty sets are returned
        // unchanged.
        for (String key : multiAllowedGroupIds.keySet()) {
            Set<String> groupIds = multiAllowedGroupIds.get(key);
            if (groupIds.isEmpty()) {
                continue;
            }
            Set<String> result = new HashSet<>(groupIds.size());
            for (String groupId : groupIds) {
                result.add(groupIdsMap.get(groupId));
            }
            multiAllowedGroupIds.put(key, result);
        }

        return multiAllowedGroupIds;
    }

    @Override
    public int size(String id) {
        return kvStore.size(id);
    }

    @Override
    public String getFieldIfContains(String id, String uid, String field) {
        String groupId = group.getGroupID(id, uid);
        // For uid "42" and field "name" the hash field is "42_name"; only the first value of the
        // hmget list is returned.
        String keyInHash = String.format("%s_%s", uid, field);
        List<String> values = kvStore.hmget(groupId, new String[] {keyInHash});
        return values.get(0);
    }

    @Override
    public void close() throws IOException {
        this.kvStore.close();
    }
}
