/*
 * A user group of type IN_KS_USER_GROUP that holds no members here: contains always returns false
 * and size always returns 0, so membership checks against it never succeed.
 */
package com.weltetor.apollo.engine.model.meta.usergroup;

import com.weltetor.apollo.engine.model.meta.UserGroup;

public class InKSUserGroup extends UserGroup {

    public static final String TYPE = "IN_KS_USER_GROUP";

    public InKSUserGroup(String id, long lastModifyTime) {
        super(id, TYPE, lastModifyTime);
    }

    public static InKSUserGroup create(String id, long lastModifyTime) {
        return new InKSUserGroup(id, lastModifyTime);
    }

    @Override
    public boolean contains(String userId) {
        return false;
    }

    @Override
    public int size() {
        return 0;
    }
}
