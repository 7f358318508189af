/*
 * Records toggle decisions per second in each thread's own timeline, each second holding a
 * ToggleMetricStore keyed by toggle name; collect merges one second's stores from every thread
 * into a map from toggle name to its combined ToggleMetric.
 */
package com.weltetor.apollo.sdk.handler.reporter.metric.toggle;

import com.weltetor.apollo.sdk.handler.reporter.metric.ThreadStore;
import com.weltetor.apollo.sdk.handler.reporter.metric.TimeLineStore;

import java.util.List;
import java.util.Map;

public class ToggleMetricService {
    private final ThreadStore<TimeLineStore> threadStore = new ThreadStore<TimeLineStore>() {
        @Override
        protected TimeLineStore initValue() {
            return new TimeLineStore();
        }
    };

    public void inc(long second, String toggleName, boolean allow, String groupName, long latency) {
        TimeLineStore store = threadStore.get();

        // The cast holds because only ToggleMetricStore entries are put here; a second already
        // pushed out of the two-entry timeline comes back null and starts a new store.
        ToggleMetricStore toggleMetricStore = (ToggleMetricStore) store.get(second);
        if (toggleMetricStore == null) {
            toggleMetricStore = new ToggleMetricStore(second);
            store.put(toggleMetricStore);
        }

        toggleMetricStore.inc(toggleName, allow, groupName, latency);
    }

    public Map<String, ToggleMetric> collect(long second) {
        // A second no thread recorded yields an empty map.
        ToggleMetricStore result = new ToggleMetricStore(second);
        List<TimeLineStore> stores = threadStore.values();
        for (TimeLineStore store : stores) {
            ToggleMetricStore metricStore = (ToggleMetricStore) store.get(second);
            if (metricStore == null) {
                continue;
            }
            result = result.merge(metricStore);
        }
        return result.all();
    }

}
