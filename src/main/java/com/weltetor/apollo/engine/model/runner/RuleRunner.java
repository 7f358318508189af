/*
 * Base type for evaluating a list of users against a rule: the rule comes in through init, is
 * exposed by getRule, and allow returns the results.
 */
package com.weltetor.apollo.engine.model.runner;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserResult;
import com.weltetor.apollo.engine.model.rules.Rule;

import java.util.List;

public abstract class RuleRunner {
    public abstract Rule getRule();
    public abstract void init(Rule rule);
    public abstract List<UserResult> allow(List<User> users);
}
