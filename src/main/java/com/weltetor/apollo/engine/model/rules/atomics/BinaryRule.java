/*
 * Base for rules whose subject is "binary" and whose decision comes only from a subclass's
 * allow(User). Batch calls apply it to each user in order, and init ignores its arguments, so
 * these rules take no configuration.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserResult;
import com.weltetor.apollo.engine.model.rules.Rule;

import java.util.ArrayList;
import java.util.List;

abstract class BinaryRule implements Rule {

    @Override
    public String subject() {
        return "binary";
    }

    @Override
    public List<UserResult> allow(List<User> users) {
        ArrayList<UserResult> userResults = new ArrayList<>(users.size());
        for (User user : users) {
            userResults.add(new UserResult(user, allow(user)));
        }
        return userResults;
    }

    @Override
    public void init(String noun, String verb, List<?> objects) {

    }
}
