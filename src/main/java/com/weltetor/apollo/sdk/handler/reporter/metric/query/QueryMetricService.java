/*
 * Records query latencies per second in each thread's own timeline, then collect sums one second
 * across all threads' timelines, read through ThreadStore.values().
 */
package com.weltetor.apollo.sdk.handler.reporter.metric.query;

import com.weltetor.apollo.sdk.handler.reporter.metric.ThreadStore;
import com.weltetor.apollo.sdk.handler.reporter.metric.TimeLineStore;

import java.util.List;

public class QueryMetricService {
    private final ThreadStore<TimeLineStore> threadStore = new ThreadStore<TimeLineStore>() {
        @Override
        protected TimeLineStore initValue() {
            return new TimeLineStore();
        }
    };

    public void inc(long second, long latency) {
        TimeLineStore timeLineStore = threadStore.get();

        // The cast holds because this store only ever receives QueryMetric entries from inc.
        QueryMetric queryMetric = (QueryMetric) timeLineStore.get(second);
        if (queryMetric == null) {
            queryMetric = new QueryMetric(second);
            timeLineStore.put(queryMetric);
        }
        queryMetric.inc(latency);
    }

    public QueryMetric collect(long second) {
        // Starting from a new metric keeps the threads' own metrics unchanged; a second no thread
        // recorded yields count 0 and minLatency Integer.MAX_VALUE.
        QueryMetric result = new QueryMetric(second);
        List<TimeLineStore> stores = threadStore.values();
        for (TimeLineStore store : stores) {
            QueryMetric queryMetric = (QueryMetric) store.get(second);
            if (queryMetric == null) {
                continue;
            }
            result = result.merge(queryMetric);
        }
        return result;
    }

}
