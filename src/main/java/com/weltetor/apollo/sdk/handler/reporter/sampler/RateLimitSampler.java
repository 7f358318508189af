/*
 * Limits calls per key: each distinct key lazily gets its own LeakyBucket built with the same
 * rate, and allow returns that bucket's verdict.
 */
package com.weltetor.apollo.sdk.handler.reporter.sampler;

import com.weltetor.apollo.sdk.common.LeakyBucket;
import com.weltetor.apollo.sdk.handler.Sampler;

import java.util.concurrent.ConcurrentHashMap;

public class RateLimitSampler implements Sampler {
    private final ConcurrentHashMap<String,LeakyBucket> leakyBuckets;
    private final int rate;

    public RateLimitSampler(int rate) {
        this.leakyBuckets = new ConcurrentHashMap<String, LeakyBucket>();
        this.rate = rate;
    }

    @Override
    public boolean allow(String key) {
        // The containsKey check only avoids building a bucket on every call; if two threads race,
        // putIfAbsent keeps the first bucket and both read that one.
        if (!leakyBuckets.containsKey(key)) {
            leakyBuckets.putIfAbsent(key, new LeakyBucket(rate));
        }
        return leakyBuckets.get(key).allow();
    }
}
