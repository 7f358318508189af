/*
 * Runner that ignores the rule handed to init and evaluates users with its own FalseRule, which
 * getRule also returns.
 */
package com.weltetor.apollo.engine.model.runner;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserResult;
import com.weltetor.apollo.engine.model.rules.Rule;
import com.weltetor.apollo.engine.model.rules.atomics.FalseRule;

import java.util.List;

public class FalseRunner extends RuleRunner {
    private FalseRule falseRule = new FalseRule();

    @Override
    public List<UserResult> allow(List<User> users) {
        return falseRule.allow(users);
    }

    @Override
    public Rule getRule() {
        return falseRule;
    }

    /**
     * Empty: the supplied rule is dropped, so this runner's behaviour does not depend on it.
     */
    @Override
    public void init(Rule rule) {
    }
}
