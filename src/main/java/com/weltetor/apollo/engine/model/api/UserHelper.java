/*
 * Removes from a user list, in place, every user that appears in a list of results. User keeps
 * Object's equality, so matching is by identity. If either list is empty, users is left unchanged.
 */
package com.weltetor.apollo.engine.model.api;

import java.util.ArrayList;
import java.util.List;

public class UserHelper {
    public static void filterByResult(List<User> users, List<UserResult> results) {
        if (users.isEmpty() || results.isEmpty()) {
            return;
        }
        List<User> toRemove = new ArrayList<>(results.size());
        for (UserResult result : results) {
            toRemove.add(result.getUser());
        }
        users.removeAll(toRemove);
    }
}
