/*
 * Chooses a group index for all users when valid returns true.
 */
package com.weltetor.apollo.engine.model.experiment;

public interface Partition {
    boolean valid();

    int getIndex();
}
