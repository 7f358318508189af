/*
 * Counts accesses and allowed accesses for one toggle, keeps the highest latency seen, and tallies
 * allowed accesses per group name; merge adds another metric's counts into this one, group by
 * group, and returns this.
 */
package com.weltetor.apollo.sdk.handler.reporter.metric.toggle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ToggleMetric {
    private long accessCount;
    private long allowCount;
    private long maxLatency;
    private Map<String, Long> assignments = new ConcurrentHashMap<>();

    public void inc(boolean allow, String groupName, long latency) {
        accessCount++;
        maxLatency = latency > maxLatency ? latency : maxLatency;
        if (allow) {
            allowCount++;
            // Only allowed accesses add to a group tally; denied ones count toward accessCount
            // alone.
            incAssignCount(groupName, 1);
        }
    }

    public ToggleMetric merge(ToggleMetric metric) {
        accessCount += metric.accessCount;
        allowCount += metric.allowCount;
        maxLatency = metric.maxLatency > maxLatency ? metric.maxLatency : maxLatency;
        for (Map.Entry<String, Long> groupNameAndCountEntry : metric.assignments.entrySet()) {
            incAssignCount(groupNameAndCountEntry.getKey(), groupNameAndCountEntry.getValue());
        }
        return this;
    }

    public void incAssignCount(String groupName, long value) {
        // A group with no entry starts from 0, so adding 3 stores 3 and adding 3 again stores 6; a
        // null groupName throws NullPointerException, since ConcurrentHashMap rejects null keys.
        Long count = assignments.get(groupName);
        if (count == null) {
            count = 0L;
        }
        count = count + value;
        assignments.put(groupName, count);
    }

    public long getAccessCount() {
        return accessCount;
    }

    public long getAllowCount() {
        return allowCount;
    }

    public long getMaxLatency() {
        return maxLatency;
    }

    public Map<String, Long> getAssignments() {
        return assignments;
    }
}
