/*
 * Builds percentile metrics whose aggregator name lists the requested percents, such as "p99,p50".
 * The builder gathers percents into a descending set and build joins them into the aggregator.
 * validate then requires the base fields, including a caller-set value, and that every percent is
 * supported.
 */
package com.weltetor.metric;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class Percentile extends MetricBase {

    protected Percentile(final PercentileBuilder builder) {
        super(builder);
    }

    public static PercentileBuilder builder() {
        return new PercentileBuilder();
    }

    public static class PercentileBuilder extends MetricBaseBuilder<Percentile, PercentileBuilder> {

        private static final Set<Integer> SUPPORTED_PERCENTS = Sets.newHashSet(99, 95, 90, 75, 50, 25, 5, 1);

        /**
         * Descending order with set semantics: percents(50, 99, 50) holds 99 and 50 once each and
         * builds "p99,p50".
         */
        private Set<Integer> percents = Sets.newTreeSet(new Comparator<Integer>() {
            @Override
            public int compare(final Integer o1, final Integer o2) {
                return o2 - o1;
            }
        });

        public Set<Integer> getPercents() {
            // The copy is a HashSet, so it does not keep the descending order.
            return Sets.newHashSet(this.percents);
        }

        public PercentileBuilder percents(final Integer... percents) {
            Preconditions.checkArgument(percents != null);
            Collections.addAll(this.percents, percents);
            return this;
        }

        @Override
        protected void validate() {
            super.validate();
            Preconditions.checkArgument(this.percents != null && this.percents.size() > 0);
            Preconditions.checkArgument(SUPPORTED_PERCENTS.containsAll(this.percents));
        }

        @Override
        public Percentile build() {

            // With no percents the join yields "", which aggregatorName rejects before validate
            // runs.
            super.aggregatorName(Joiner.on(",").join(Collections2.transform(this.percents, new Function<Integer, String>() {
                @Override
                public String apply(final Integer input) {
                    return String.format("p%d", input);
                }
            })));

            validate();

            return new Percentile(this);
        }
    }
}
