/*
 * Stores user groups under the fixed space "apollo/ug", keyed by group id through BaseRepository,
 * and starts watching as soon as it is built. Single and batch lookups read the base class's
 * index; load failures are logged and reported with the failing id.
 */
package com.weltetor.apollo.sdk.handler.store;

import com.weltetor.apollo.engine.IUserGroupProvider;
import com.weltetor.apollo.engine.model.meta.UserGroup;
import com.weltetor.apollo.sdk.handler.Loader;
import com.weltetor.apollo.sdk.handler.Reporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserGroupRepository extends BaseRepository<UserGroup> implements IUserGroupProvider {

    private static final String ERROR_FORMAT = "Failed load usergroup: %s";

    public UserGroupRepository(Loader<UserGroup> loader, Reporter reporter) {
        super(loader, reporter, "apollo/ug");
        startWatch();
    }

    public UserGroup getById(String id) {
        return get(id);
    }

    /**
     * Ids with no stored group are skipped, so the result can be shorter than ids; order follows
     * the collection's iteration order.
     */
    public List<UserGroup> getByIds(Collection<String> ids) {
        List<UserGroup> userGroups = new ArrayList<UserGroup>();
        for (String id : ids) {
            UserGroup userGroup = getById(id);
            if (userGroup != null) {
                userGroups.add(userGroup);
            }
        }
        return userGroups;
    }

    @Override
    public void put(UserGroup userGroup) {
        logger.info("Put usergroup: {}, type:{}, version={}", userGroup.getId(), userGroup.getType(),
                userGroup.getLastModifyTime());
        // Passes the group id as key and its last-modify time as the third argument of the base
        // class's put.
        this.put(userGroup, userGroup.getId(), userGroup.getLastModifyTime());
    }

    @Override
    public boolean contains(String id) {
        return index.containsKey(id);
    }

    @Override
    public int size() {
        return super.size();
    }

    @Override
    protected void handlerError(Throwable t, String... args) {
        String errorMsg = String.format(ERROR_FORMAT, args[0]);
        logger.error(errorMsg, t);
        reporter.reportError(errorMsg);
    }

}
