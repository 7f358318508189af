/*
 * Contract for a rule that allows or refuses one user or a batch, configured through init with a
 * noun, a verb and objects.
 */
package com.weltetor.apollo.engine.model.rules;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserResult;

import java.util.List;

public interface Rule {
    String subject();
    List<UserResult> allow(List<User> users);
    boolean allow(User user);
    void init(String noun, String verb, List<?> objects) throws Exception;
}
