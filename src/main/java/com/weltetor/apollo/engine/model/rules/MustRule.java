/*
 * Requires every child rule to allow: a false result decides the outcome, and results for the same
 * user combine with AND.
 */
package com.weltetor.apollo.engine.model.rules;

public class MustRule extends ListedRule {

    public static final String MUST = "must";

    @Override
    public void add(Rule rule) {
        rules.add(rule);
    }

    @Override
    public String subject() {
        return MUST;
    }

    @Override
    protected Boolean canDecide(boolean allow) {
        return !allow;
    }

    @Override
    protected Boolean doMerge(Boolean original, boolean current) {
        return original && current;
    }
}
