/*
 * Runs one rule unchanged: init stores it and allow hands the users straight to it, so init must
 * be called before allow.
 */
package com.weltetor.apollo.engine.model.runner;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserResult;
import com.weltetor.apollo.engine.model.rules.Rule;

import java.util.List;

public class DefaultRunner extends RuleRunner {
    private Rule rule;

    public DefaultRunner() {
    }

    public Rule getRule() {
        return this.rule;
    }

    @Override
    public void init(Rule rule) {
        this.rule = rule;
    }

    public List<UserResult> allow(List<User> users) {
        return this.rule.allow(users);
    }
}
