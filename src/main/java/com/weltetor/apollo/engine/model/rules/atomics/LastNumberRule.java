/*
 * Supplies the shared operator for last-digit rules. It reads the final character of the user's
 * key and, if that is a digit, passes its value to the subclass's allow_by_number. The configured
 * objects are ignored.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.rules.AtomicRule;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Predicate rule by last digit of the key (userID)
 */
abstract class LastNumberRule extends AtomicRule {

    @Override
    protected Operator createEqual(List<?> objects) throws Exception {
        return new Operator() {

            @Override
            public boolean doAllow(User user) {

                String key = user.getKey();
                // Null or empty keys are rejected before charAt, which would fail on an empty
                // string.
                if (StringUtils.isEmpty(key)) {
                    return false;
                }

                char last = key.charAt(key.length() - 1);

                // A key such as "user7a" is rejected because only a trailing digit counts. isDigit
                // also accepts non-ASCII decimal digits, and getNumericValue gives their 0–9
                // value.
                if (!Character.isDigit(last)) {
                    return false;
                }

                int lastNumber = Character.getNumericValue(last);

                return allow_by_number(lastNumber);
            }
        };
    }

    protected abstract boolean allow_by_number(int lastNumber);
}
