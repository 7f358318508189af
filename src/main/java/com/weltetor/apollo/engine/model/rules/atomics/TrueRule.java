/*
 * A binary rule that admits every user without any check.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.model.api.User;

/**
 * 什么都命中
 */
public class TrueRule extends BinaryRule {

    @Override
    public boolean allow(User user) {
        return true;
    }

}
