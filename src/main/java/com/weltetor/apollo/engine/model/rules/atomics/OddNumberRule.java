/*
 * Admits users whose key ends in an odd digit. For example, a trailing 7 gives 7 % 2 == 1.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

public class OddNumberRule extends LastNumberRule {
    public final static String ODD = "odd";

    @Override
    protected boolean allow_by_number(int number) {
        return number % 2 == 1;
    }

    @Override
    public String subject() {
        return ODD;
    }
}
