/*
 * A binary rule that rejects every user without looking at anything.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.model.api.User;

public class FalseRule extends BinaryRule {

    @Override
    public boolean allow(User user) {
        return false;
    }

}
