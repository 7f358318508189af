/*
 * Needs only one child rule to allow: a true result decides the outcome, and results for the same
 * user combine with OR.
 */
package com.weltetor.apollo.engine.model.rules;

public class ShouldRule extends ListedRule {

    public static final String SHOULD = "should";

    @Override
    public String subject() {
        return SHOULD;
    }

    @Override
    protected Boolean canDecide(boolean allow) {
        return allow;
    }

    @Override
    protected Boolean doMerge(Boolean original, boolean current) {
        return original || current;
    }

}
