/*
 * Partition that always reports itself invalid, so Experiment falls back to rule matching.
 */
package com.weltetor.apollo.engine.model.experiment;

public class EmptyPartition implements Partition {


    @Override
    public boolean valid() {
        return false;
    }

    @Override
    public int getIndex() {
        return 0;
    }
}
