/*
 * Groups one ToggleMetric per toggle name for one second, as a TimeLineStore entry; inc creates a
 * toggle's metric on first use and updates it, merge folds another store's metrics into this one
 * and returns this, and all exposes the map.
 */
package com.weltetor.apollo.sdk.handler.reporter.metric.toggle;

import com.weltetor.apollo.sdk.handler.reporter.metric.TimeLineStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ToggleMetricStore implements TimeLineStore.Entity {
    private final long second;
    private final Map<String, ToggleMetric> toggles = new ConcurrentHashMap<>();

    public ToggleMetricStore(long second) {
        this.second = second;
    }

    /**
     * 增加每个toggle的统计指标
     */
    public void inc(String toggleName, boolean allow, String groupName, long latency) {
        // A toggle seen for the first time gets a new metric, then both paths update the metric
        // found in the map.
        if (!toggles.containsKey(toggleName)) {
            toggles.put(toggleName, new ToggleMetric());
        }
        ToggleMetric toggleMetric = toggles.get(toggleName);
        toggleMetric.inc(allow, groupName, latency);
    }

    public ToggleMetricStore merge(ToggleMetricStore store) {
        for (Map.Entry<String, ToggleMetric> toggleNameAndMetricEntry : store.toggles.entrySet()) {
            String toggleName = toggleNameAndMetricEntry.getKey();
            ToggleMetric toggleMetric = toggleNameAndMetricEntry.getValue();
            // A toggle missing here takes a copy of the other store's ToggleMetric, so a later
            // merge into it leaves that thread's stored metric as it is.
            if (!toggles.containsKey(toggleName)) {
                toggles.put(toggleName, new ToggleMetric().merge(toggleMetric));
                continue;
            }

            // merge changes the existing metric in place, so the put stores the same object again.
            ToggleMetric merged = toggles.get(toggleName)
                    .merge(toggleMetric);
            toggles.put(toggleName, merged);
        }
        return this;
    }

    /**
     * The returned map is this store's own, so changes made through it change the store.
     */
    public Map<String, ToggleMetric> all() {
        return toggles;
    }

    @Override
    public long getSecond() {
        return second;
    }
}
