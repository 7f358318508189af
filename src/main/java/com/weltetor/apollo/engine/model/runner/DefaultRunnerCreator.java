/*
 * Builds a DefaultRunner and initialises it with the rule, so the caller gets a runner that is
 * ready for allow.
 */
package com.weltetor.apollo.engine.model.runner;

import com.weltetor.apollo.engine.model.rules.Rule;

public class DefaultRunnerCreator implements RunnerCreator {

    @Override
    public RuleRunner create(Rule rule) {

        DefaultRunner defaultRunner = new DefaultRunner();
        defaultRunner.init(rule);

        return defaultRunner;

    }
}
