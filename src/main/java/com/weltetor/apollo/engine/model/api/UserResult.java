/*
 * Pairs a user with whether it is allowed and, once assign is called, the chosen Assignment and
 * its i18n names. Before that, the assignment is null and the names list is empty.
 */
package com.weltetor.apollo.engine.model.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserResult {
    private User user;
    private boolean allow;
    private Assignment assignment;
    private List<String> i18nNames;

    public List<String> getI18nNames() {
        return i18nNames;
    }

    public String getKey() {
        return user.getKey();
    }

    public boolean isAllow() {
        return allow;
    }

    public Assignment getAssignment() {
        return assignment;
    }

    public User getUser() {
        return user;
    }

    public UserResult(User user, boolean allow) {
        this.user = user;
        this.allow = allow;
        i18nNames = Collections.emptyList();
    }

    public void assign(Assignment assignment) {
        assign(assignment, Collections.<String>emptyList());
    }

    /**
     * Replaces any earlier assignment. The names list is stored as given, so it is the same list
     * the supplying Experiment holds.
     */
    public void assign(Assignment assignment, List<String> i18nNames) {
        this.assignment = assignment;
        this.i18nNames = i18nNames;
    }

    public static List<UserResult> createList(UserResult... results) {
        List<UserResult> userResults = new ArrayList<>(results.length);
        for (UserResult r : results) {
            userResults.add(r);
        }
        return userResults;
    }
}
