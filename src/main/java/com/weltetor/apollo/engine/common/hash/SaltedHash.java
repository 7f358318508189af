/*
 * Contract for mapping a key to a bucket number, given the number of buckets.
 */
package com.weltetor.apollo.engine.common.hash;

public interface SaltedHash {
    int getGroup(String key, int bucketSize);

}
