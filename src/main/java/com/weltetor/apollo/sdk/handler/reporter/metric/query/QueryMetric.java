/*
 * Accumulates request count and minimum, maximum and total latency for one second; inc records one
 * sample, and merge adds another metric's figures into this one and returns this.
 */
package com.weltetor.apollo.sdk.handler.reporter.metric.query;

import com.weltetor.apollo.sdk.handler.reporter.metric.TimeLineStore;

public class QueryMetric implements TimeLineStore.Entity {
    private final long second;
    private long accessCount;
    private long maxLatency;
    private long minLatency;
    private long totalLatency;

    public QueryMetric(long time) {
        this.second = time;
        // minLatency starts at Integer.MAX_VALUE so the first sample replaces it; a metric with no
        // samples reports that value as its minimum.
        this.minLatency = Integer.MAX_VALUE;
    }

    public void inc(long latency) {
        this.accessCount++;
        // For samples 5 then 3: max 5, min 3, total 8, count 2.
        this.maxLatency = latency > this.maxLatency ? latency : this.maxLatency;
        this.minLatency = latency < this.minLatency ? latency : this.minLatency;
        this.totalLatency += latency;
    }

    public QueryMetric merge(QueryMetric queryMetric) {
        this.accessCount += queryMetric.accessCount;
        this.maxLatency = queryMetric.maxLatency > this.maxLatency ? queryMetric.maxLatency : this.maxLatency;
        this.minLatency = queryMetric.minLatency < this.minLatency ? queryMetric.minLatency : this.minLatency;
        this.totalLatency += queryMetric.totalLatency;
        return this;
    }

    public long getAccessCount() {
        return accessCount;
    }

    public long getMaxLatency() {
        return maxLatency;
    }

    public long getMinLatency() {
        return minLatency;
    }

    public long getTotalLatency() {
        return totalLatency;
    }

    @Override
    public long getSecond() {
        return second;
    }
}
