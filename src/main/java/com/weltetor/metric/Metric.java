/*
 * Read-only view of a metric's fields that ProtocolImpl encodes.
 */
package com.weltetor.metric;

import java.util.Map;

public interface Metric {
    String getNamespace();

    String getName();

    String getValue();

    Map<String, String> getTags();

    String getAggregatorName();
}
