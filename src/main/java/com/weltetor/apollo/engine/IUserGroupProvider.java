/*
 * Fetches user groups by one id or by a collection of ids. The empty implementation returns a
 * fresh empty list for batch lookups and null for a single lookup.
 */
package com.weltetor.apollo.engine;

import com.weltetor.apollo.engine.model.meta.UserGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface IUserGroupProvider {

    IUserGroupProvider empty = new IUserGroupProvider() {
        @Override
        public List<UserGroup> getByIds(Collection<String> ids) {
            return new ArrayList<UserGroup>();
        }

        @Override
        public UserGroup getById(String id) {
            return null;
        }
    };

    List<UserGroup> getByIds(Collection<String> ids);

    UserGroup getById(String id);
}
