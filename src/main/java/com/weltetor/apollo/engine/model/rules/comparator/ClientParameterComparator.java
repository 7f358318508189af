/*
 * Contract for testing one named user parameter against a fixed threshold, with a validity check
 * available before comparing.
 */
package com.weltetor.apollo.engine.model.rules.comparator;

import com.weltetor.apollo.engine.model.api.User;

public interface ClientParameterComparator<T> {
    boolean isValidUser(User user);
    T getNoun(User user);
    boolean greaterThan(User user);
    boolean lessThan(User user);
}
