/*
 * Builds counter metrics whose value string is "delta,sampleRate" and whose aggregator is always
 * "c". Callers set delta and sample rate on the builder. build turns them into the base builder's
 * value and aggregator, then validates and constructs the Counter.
 */
package com.weltetor.metric;

import com.google.common.base.Preconditions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 累计型的Metric , 如请求次数/请求返回码数量等等
 * 
 */
public class Counter extends MetricBase {

    public Counter(final CounterBuilder builder) {
        super(builder);
    }

    public static CounterBuilder builder() {
        return new CounterBuilder();
    }

    public static class CounterBuilder extends MetricBaseBuilder<Counter, CounterBuilder> {

        /**
         * DecimalFormat is not thread-safe, so each thread gets its own. The pattern prints up to
         * ten fraction digits with no trailing zeros, and Locale.ROOT keeps a dot separator, so
         * 1.0 prints as "1".
         */
        private static final ThreadLocal<NumberFormat> FORMAT = ThreadLocal.withInitial(
                () -> new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.ROOT)));
        private static final long DEFAULT_DELTA = 1L;
        private static final double DEFAULT_SAMPLE_RATE = 1.0;

        private long delta = DEFAULT_DELTA;
        private double sampleRate = DEFAULT_SAMPLE_RATE;

        public long getDelta() {
            return this.delta;
        }

        public double getSampleRate() {
            return this.sampleRate;
        }

        public CounterBuilder delta(final long delta) {
            // Zero is rejected; negative deltas are allowed.
            Preconditions.checkArgument(delta != 0);
            this.delta = delta;
            return this;
        }

        public CounterBuilder sampleRate(final double sampleRate) {
            // NaN fails both comparisons, so it is rejected along with values outside (0, 1].
            Preconditions.checkArgument(sampleRate > 0 && sampleRate <= 1.0);
            this.sampleRate = sampleRate;
            return this;
        }

        @Override
        @Deprecated
        public CounterBuilder value(final String value) {
            throw new UnsupportedOperationException(
                    "directly set value of counter is not supported, please use delta instead");
        }

        @Override
        public Counter build() {
            // The super calls bypass this class's value override, which always throws. Any
            // aggregator the caller set is replaced by "c".
            super.aggregatorName("c");
            // Delta 3 with rate 0.25 gives "3,0.25"; the defaults give "1,1".
            super.value(String.format("%d,%s", this.delta, FORMAT.get().format(this.sampleRate)));
            validate();
            return new Counter(this);
        }
    }
}
