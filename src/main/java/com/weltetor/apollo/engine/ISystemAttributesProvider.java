/*
 * Fills in the system attributes that toggles need on users, either for one toggle and one user or
 * for lists of each; close releases what it holds.
 */
package com.weltetor.apollo.engine;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.toggles.Toggle;

import java.io.Closeable;
import java.util.List;

public interface ISystemAttributesProvider extends Closeable {

    /**
     * 填充toggle需要的用户的SystemAttribute
     *
     * @param toggle
     * @param user
     */
    void run(Toggle toggle, User user);

    void run(List<Toggle> toggles, List<User> user);
}
