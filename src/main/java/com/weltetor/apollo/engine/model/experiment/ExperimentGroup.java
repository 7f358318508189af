/*
 * Couples one Assignment with two rules: a whitelist rule checked by allowByWhiteList and an
 * assign rule checked by allow. A flag records whether the group has a whitelist.
 */
package com.weltetor.apollo.engine.model.experiment;

import com.weltetor.apollo.engine.model.api.Assignment;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.rules.Rule;

public class ExperimentGroup {
    private Rule whiteListRule;
    private Rule assignRule;
    private Assignment assignment;
    private boolean containWhiteList;

    public ExperimentGroup(Assignment assignment, Rule whiteListRule, Rule assignRule, boolean containWhiteList) {
        this.assignment = assignment;
        this.whiteListRule = whiteListRule;
        this.assignRule = assignRule;
        this.containWhiteList = containWhiteList;
    }

    /**
     * Leaves the whitelist flag false whatever whiteListRule is passed.
     */
    public ExperimentGroup(Assignment assignment, Rule whiteListRule, Rule assignRule) {
        this(assignment, whiteListRule, assignRule, false);
    }

    public Rule getWhiteListRule() {
        return whiteListRule;
    }

    /**
     * Passes the whole user to the rule, so whatever properties the rule reads must have been set
     * on the builder.
     */
    public boolean allowByWhiteList(User user) {
        return whiteListRule.allow(user);
    }

    public Rule getAssignRule() {
        return assignRule;
    }

    public Assignment getAssignment() {
        return assignment;
    }

    public boolean allow(User user) {
        return assignRule.allow(user);
    }

    public boolean isContainWhiteList() {
        return containWhiteList;
    }
}
