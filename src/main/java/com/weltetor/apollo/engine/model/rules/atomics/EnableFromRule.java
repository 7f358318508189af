/*
 * Builds a rule that admits users once the clock of the injected time generator reaches a
 * configured time. createEqual stores that time in enableTime, and the returned operator compares
 * the generator's current time with it on every call.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.experiment.IDateTimeGenerator;
import com.weltetor.apollo.engine.model.rules.AtomicRule;

import java.util.List;

public class EnableFromRule extends AtomicRule {
    public final static String ENABLE_FROM = "enable_from";
    @Override
    public String subject() {
        return ENABLE_FROM;
    }

    private int enableTime;
    private IDateTimeGenerator timeGen;

    public EnableFromRule(final IDateTimeGenerator gen) {
        super();
        timeGen = gen;
    }
    @Override
    protected Operator createEqual(List<?> objects) throws Exception {

        // Each element overwrites enableTime, so only the last one counts. A non-Integer last
        // element gives Integer.MAX_VALUE, and an empty list leaves it at 0.
        for (final Object obj : objects) {
            if (obj instanceof Integer) {
                this.enableTime = (int)obj;
            } else {
                this.enableTime = Integer.MAX_VALUE;
            }
        }
        return new Operator() {
            @Override
            public boolean doAllow(User user) {
                // The time is read on each call, so the same operator turns from false to true
                // once enableTime passes.
                return timeGen.getTime() >= enableTime;
            }
        };
    }
}
