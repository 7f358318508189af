/*
 * Admits users whose system attributes show membership in any configured user group. createEqual
 * turns each configured id into a string and adds it to userGroupIds, which the operator scans in
 * order and getGroupIDs exposes.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.rules.AtomicRule;

import java.util.ArrayList;
import java.util.List;

public class UserGroupRule extends AtomicRule {

    public static final String USER_GROUP = "user_group";
    /**
     * Never cleared, so repeated createEqual calls accumulate ids.
     */
    private List<String> userGroupIds = new ArrayList<String>();

    @Override
    public String subject() {
        return USER_GROUP;
    }

    @Override
    protected Operator createEqual(List<?> objects) throws Exception {
        for (Object object : objects) {
            String id = object.toString();
            userGroupIds.add(id);
        }
        return new Operator() {
            @Override
            public boolean doAllow(User user) {
                for (String userGroupId : userGroupIds) {
                    if (user.getSystemAttributes().containsUserGroup(userGroupId)) {
                        return true;
                    }
                }
                // An empty id list rejects every user.
                return false;
            }
        };
    }

    public List<String> getGroupIDs() {
        // Hands out the live list rather than a copy.
        return userGroupIds;
    }
}
