/*
 * Sorts the rules inside listed rules by a subject-to-priority map before running them, so
 * siblings with smaller priority numbers come first. init sorts the tree depth first, then stores
 * the root, and allow delegates to it. The priority map is static, shared by every instance, and
 * replaced as a whole through initPriorities.
 */
package com.weltetor.apollo.engine.model.runner;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserResult;
import com.weltetor.apollo.engine.model.rules.ListedRule;
import com.weltetor.apollo.engine.model.rules.Rule;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimplePriorityRunner extends RuleRunner {
    public static final int DEFAULT_PRIORITY = 10;

    /**
     * Static, so replacing it changes the ordering for every runner initialised afterwards.
     */
    private static Map<String, Integer> priorities = new ConcurrentHashMap<String, Integer>();

    private Rule rule;

    public SimplePriorityRunner () {}

    public Rule getRule() {
        return this.rule;
    }

    @Override
    public void init(Rule rule) {
        sort(rule);
        this.rule = rule;
    }

    /**
     * Children are sorted before their parent's list, so a nested list's priority, which is taken
     * from its first child, reflects its own sorted order.
     */
    private void sort(Rule rule) {
        if (rule instanceof ListedRule) {
            ListedRule listedRule = (ListedRule)rule;
            for (Rule r : listedRule.getRules()) {
                sort(r);
            }

            sort(listedRule.getRules());
        }
    }

    private void sort(List<Rule> rules) {
        // Collections.sort is stable, so rules with equal priority keep their relative order.
        Collections.sort(rules, new Comparator<Rule>() {
            @Override
            public int compare(Rule o1, Rule o2) {
                Integer p1 = getPriority(o1);
                Integer p2 = getPriority(o2);
                return p1.compareTo(p2);
            }
        });
    }

    private Integer getPriority(Rule rule) {
        if (rule instanceof ListedRule) {
            // A listed rule takes the priority of its first child, recursively.
            return getPriority(((ListedRule)rule).getRules().get(0));
        }

        Integer priority = priorities.get(rule.subject());
        // Subjects missing from the map get 10; with a map of tag to 5, a tag rule sorts ahead of
        // a rule whose subject is unmapped.
        return priority == null ? DEFAULT_PRIORITY : priority;
    }

    public static void initPriorities(Map<String, Integer> newPriorities) {
        priorities = newPriorities;
    }

    public static Map<String, Integer> getPriorities() {
        return priorities;
    }

    public List<UserResult> allow(List<User> users) {
        return this.rule.allow(users);
    }
}
