/*
 * Builds top-K metrics whose aggregator name lists the requested K values, such as "t5,t20".
 * Values collect in an ascending set and build joins them into the aggregator. validate then
 * requires the base fields, including a caller-set value, and only supported Ks.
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

public class TopK extends MetricBase {

    protected TopK(final TopKBuilder builder) {
        super(builder);
    }

    public static TopKBuilder builder() {
        return new TopKBuilder();
    }

    public static class TopKBuilder extends MetricBaseBuilder<TopK, TopKBuilder> {

        private static final Set<Integer> SUPPORTED_TS = Sets.newHashSet(5, 10, 20);

        /**
         * Ascending order with set semantics: ts(20, 5, 20) holds 5 and 20 and builds "t5,t20".
         */
        private Set<Integer> ts = Sets.newTreeSet(new Comparator<Integer>() {
            @Override
            public int compare(final Integer o1, final Integer o2) {
                return o1 - o2;
            }
        });

        public Set<Integer> getTs() {
            // The HashSet copy does not keep the ascending order.
            return Sets.newHashSet(this.ts);
        }

        public TopKBuilder ts(final Integer... ts) {
            Collections.addAll(this.ts, ts);
            return this;
        }

        @Override
        protected void validate() {
            super.validate();
            Preconditions.checkArgument(this.ts != null && this.ts.size() > 0);
            Preconditions.checkArgument(SUPPORTED_TS.containsAll(this.ts));
        }

        @Override
        public TopK build() {
            // With no values the join yields "", which aggregatorName rejects before validate
            // runs.
            super.aggregatorName(Joiner.on(",").join(Collections2.transform(this.ts, new Function<Integer, String>() {
                @Override
                public String apply(final Integer input) {
                    return String.format("t%d", input);
                }
            })));
            validate();
            return new TopK(this);
        }
    }
}
