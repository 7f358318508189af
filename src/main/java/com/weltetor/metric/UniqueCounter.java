/*
 * Builds unique-count metrics. The builder's build fixes the aggregator to "uc" and keeps the
 * caller-set namespace, name, value and tags.
 */
package com.weltetor.metric;

public class UniqueCounter extends MetricBase {

    protected UniqueCounter(final UniqueCounterBuilder builder) {
        super(builder);
    }

    public static UniqueCounterBuilder builder() {
        return new UniqueCounterBuilder();
    }

    public static class UniqueCounterBuilder extends MetricBaseBuilder<UniqueCounter, UniqueCounterBuilder> {

        @Override
        public UniqueCounter build() {
            super.aggregatorName("uc");
            return new UniqueCounter(this);
        }
    }
}
