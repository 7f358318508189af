/*
 * Installs the priority map into SimplePriorityRunner's static field when the creator is built, so
 * a newer creator replaces the map for all later runners. create then builds and sorts one runner
 * per rule.
 */
package com.weltetor.apollo.engine.model.runner;

import com.weltetor.apollo.engine.model.rules.Rule;

import java.util.Map;

public class SimplePriorityRunnerCreator implements RunnerCreator {
    
    public SimplePriorityRunnerCreator(Map<String, Integer> priorities) {
        SimplePriorityRunner.initPriorities(priorities);
    }

    @Override
    public RuleRunner create(Rule rule) {

        SimplePriorityRunner simplePriorityRunner = new SimplePriorityRunner();
        simplePriorityRunner.init(rule);

        return simplePriorityRunner;

    }
}
