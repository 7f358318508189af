/*
 * Factory contract that turns a rule into a runner ready for evaluation.
 */
package com.weltetor.apollo.engine.model.runner;

import com.weltetor.apollo.engine.model.rules.Rule;

public interface RunnerCreator {
    RuleRunner create(Rule rule);
}
