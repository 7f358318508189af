/*
 * Marks users as members of user groups by adding group ids to their system attributes.
 * appendAttributes loads the requested groups from the provider and splits them by type. It tests
 * in-memory groups locally against each user's value, and sends in-ks groups to the KS client in
 * one timed batch call. The input map links each group id to the user attribute name whose value
 * is tested. If the batch call fails, it is logged and recorded as a failed metric, and those
 * users get no ks group ids; close closes the KS client.
 */
package com.weltetor.apollo.engine;

import com.weltetor.apollo.common.metric.OdinMetric;
import com.weltetor.apollo.common.metric.OdinMetricImpl;
import com.weltetor.apollo.engine.common.ErrnoConstant;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.meta.UserGroup;
import com.weltetor.apollo.ks.sdk.IntegrationKSClient;
import com.weltetor.apollo.ks.sdk.KSClient;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * description: 负责上报和kv获取用户组信息
 */
public class UserGroupService implements Closeable {
    private static final Logger logger = LoggerFactory.getLogger(UserGroupService.class);


    private final IUserGroupProvider userGroupProvider;

    private final KSClient ksClient;

    /**
     * Defaults to a metric built with its flag off; only the three-argument constructor replaces
     * it.
     */
    private OdinMetric odinMetric = new OdinMetricImpl(false);

    /**
     * Shared instance whose provider returns no groups, so its appendAttributes adds nothing; its
     * KS client is created when the class loads.
     */
    public static UserGroupService empty = new UserGroupService(IUserGroupProvider.empty, new IntegrationKSClient());

    private static final Logger LOGGER = LoggerFactory.getLogger(UserGroupService.class);

    public UserGroupService(IUserGroupProvider userGroupProvider, KSClient ksClient) {
        this.userGroupProvider = userGroupProvider;
        this.ksClient = ksClient;
    }

    public UserGroupService(IUserGroupProvider userGroupProvider, KSClient ksClient, OdinMetric odinMetric) {
        this(userGroupProvider, ksClient);
        this.odinMetric = odinMetric;
    }

    public void appendAttributes(Map<String, String> userGroup2Nouns, List<User> users) {
        // Group ids the provider does not return are ignored, and groups whose type is neither of
        // the two below are dropped.
        List<UserGroup> userGroups = userGroupProvider.getByIds(userGroup2Nouns.keySet());
        List<UserGroup> inKsUserGroups = filterByType(userGroups, "IN_KS_USER_GROUP");
        List<UserGroup> inMemoryUserGroups = filterByType(userGroups, "IN_MEMORY_USER_GROUP");
        // In-memory groups are applied before the remote lookup, and both steps add to the same
        // system attributes.
        appendByInMemoryUserGroups(users, inMemoryUserGroups, userGroup2Nouns);
        appendByInKSUserGroups(users, inKsUserGroups, userGroup2Nouns);
    }

    /**
     * Example: if group g1 maps to the noun uid and a user's uid is 42, the user gets g1 only when
     * g1 contains 42. Users with a blank value for that noun are skipped for that group.
     */
    private void appendByInMemoryUserGroups(List<User> users, List<UserGroup> userGroups, Map<String, String> userGroup2Nouns) {
        for (UserGroup userGroup : userGroups) {
            for (User user : users) {
                String noun = userGroup2Nouns.get(userGroup.getId());
                String value = user.getString(noun);
                if (StringUtils.isBlank(value)) {
                    continue;
                }
                if (userGroup.contains(value)) {
                    user.getSystemAttributes().addUserGroup(userGroup.getId());
                }
            }
        }
    }

    private void appendByInKSUserGroups(List<User> users, List<UserGroup> userGroups, Map<String, String> userGroup2Nouns) {
        // If no user has a non-blank value for any in-ks group, the method returns before the
        // remote call, so no metric is sent either.
        Map<String, Map<String, String>> user2GroupValues = getUser2GroupValues(users, userGroups, userGroup2Nouns);
        if (user2GroupValues.isEmpty()) {
            return;
        }

        //codis recordMetric
        long startTime = System.nanoTime();
        Map<String, Set<String>> user2AllowedUserGroups;
        try {
            // The result is keyed by user key and gives the group ids that each user is allowed
            // into.
            user2AllowedUserGroups = ksClient.batchGetAllowedIds(user2GroupValues);
        } catch (Exception e) {
            LOGGER.error("[ksClient.batchGetAllowedIds] is exception,params are {}, e is", user2GroupValues, e);
            sendMetric(System.nanoTime() - startTime, false);
            return;
        }
        //codis recordMetric
        sendMetric(System.nanoTime() - startTime, true);
        // Users absent from the result, or with an empty set, get no group ids added.
        for (User user : users) {
            Set<String> allowedUserGroups = user2AllowedUserGroups.get(user.getKey());
            if (CollectionUtils.isEmpty(allowedUserGroups)) {
                continue;
            }
            user.getSystemAttributes().addUserGroups(allowedUserGroups);
        }
    }

    /**
     * Builds a map from user key to a map of group id to the value tested. For example, user u1
     * with uid 42 and in-ks groups g1 and g2 both mapped to uid gives u1→{g1→42, g2→42}. Users
     * that share a key overwrite each other's entry.
     */
    private Map<String, Map<String, String>> getUser2GroupValues(List<User> users, List<UserGroup> userGroups, Map<String, String> userGroup2Nouns) {
        Map<String, Map<String, String>> user2GroupValues = new HashMap<String, Map<String, String>>(users.size());
        for (User user : users) {
            HashMap<String, String> groupValues = new HashMap<String, String>();
            for (UserGroup userGroup : userGroups) {
                String noun = userGroup2Nouns.get(userGroup.getId());
                String value = user.getString(noun);
                if (StringUtils.isBlank(value)) {
                    continue;
                }
                groupValues.put(userGroup.getId(), value);
            }

            // A user with no non-blank value for any group is left out, so the map can be empty.
            if (!groupValues.isEmpty()) {
                user2GroupValues.put(user.getKey(), groupValues);
            }
        }
        return user2GroupValues;
    }

    /**
     * Keeps groups whose type matches exactly and case-sensitively; a group with a null type never
     * matches.
     */
    private List<UserGroup> filterByType(List<UserGroup> userGroups, String type) {
        List<UserGroup> result = new ArrayList<>();
        for (UserGroup userGroup : userGroups) {
            if (type.equals(userGroup.getType())) {
                result.add(userGroup);
            }
        }
        return result;
    }

    private void sendMetric(long latencyInNano, boolean success) {

        // The threshold 1000 * 20000 is 20,000,000 ns, or 20 ms. A failed call, or one at or above
        // that, logs an error with the latency in milliseconds; for example, 25,000,000 ns logs
        // 25.0.
        if (!success || latencyInNano >= 1000 * 20000) {
            logger.error("apollo request codis spend {} ms, errno={}", latencyInNano * 1.0 / (1000 * 1000), ErrnoConstant.REQUEST_CODIS_TIMEOUT);
        }

        // The metric is sent on every call, whether or not it succeeded and whatever the latency.
        odinMetric.sendMetric(latencyInNano, success, "apollo.user_group", "ks.batchGetAllowedIds");
    }

    @Override
    public void close() throws IOException {
        ksClient.close();
    }
}
