/*
 * Admits users whose key ends in an even digit (0, 2, 4, 6 or 8), using the last-digit check in
 * LastNumberRule.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

public class EvenNumberRule extends LastNumberRule {
    public final static String EVEN = "even";

    @Override
    protected boolean allow_by_number(int number) {
        return number % 2 == 0;
    }

    @Override
    public String subject() {
        return EVEN;
    }
}
