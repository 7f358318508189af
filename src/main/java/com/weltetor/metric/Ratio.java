/*
 * Builds a ratio metric whose value is the text "code,sampleRate" and whose aggregator is always
 * "r". RatioBuilder stores a code and a sample rate, then build() turns them into the value, runs
 * the shared MetricBase checks and copies the builder into an immutable Ratio. The caller must
 * still set the namespace and name before build(), or validation fails.
 */
package com.weltetor.metric;

import com.google.common.base.Preconditions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class Ratio extends MetricBase {

    protected Ratio(final RatioBuilder builder) {
        super(builder);
    }

    public static RatioBuilder builder() {
        return new RatioBuilder();
    }

    /**
     * Always "r", whatever the builder stored.
     */
    @Override
    public String getAggregatorName() {
        return "r";
    }

    public static class RatioBuilder extends MetricBaseBuilder<Ratio, RatioBuilder> {

        /**
         * Each thread gets its own DecimalFormat. Locale.ROOT keeps '.' as the decimal separator,
         * and the pattern drops trailing zeros, so 1.0 prints as "1" and 0.25 as "0.25".
         */
        private static final ThreadLocal<NumberFormat> FORMAT = ThreadLocal.withInitial(
                () -> new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.ROOT)));

        private static final double DEFAULT_SAMPLE_RATE = 1.0;
        private static final String DEFAULT_CODE = "success";

        private String code = DEFAULT_CODE;
        private double sampleRate = DEFAULT_SAMPLE_RATE;

        public String getCode() {
            return this.code;
        }

        public double getSampleRate() {
            return this.sampleRate;
        }

        public RatioBuilder code(final String code) {
            // Blank codes are rejected here, a stricter check than the empty-only check in
            // MetricBase setters.
            Preconditions.checkArgument(!StringUtils.isBlank(code));
            this.code = code.trim();
            return this;
        }

        public RatioBuilder sampleRate(final double sampleRate) {
            // Rejects 0, negatives, values above 1 and NaN, because NaN fails both comparisons.
            Preconditions.checkArgument(sampleRate > 0 && sampleRate <= 1.0);
            this.sampleRate = sampleRate;
            return this;
        }

        @Override
        @Deprecated
        public RatioBuilder value(final String value) {
            // The value is always derived from code and sample rate in build().
            throw new UnsupportedOperationException(
                    "directly set value of ratio is not supported, please use code/sampleRate instead");
        }

        @Override
        public Ratio build() {
            super.aggregatorName("r");
            // Code "timeout" with rate 0.5 gives "timeout,0.5". The defaults give "success,1".
            super.value(String.format("%s,%s", this.code, FORMAT.get().format(this.sampleRate)));
            // Runs after the value is set, because validate() rejects an empty value. An unset
            // namespace or name still throws here.
            validate();
            return new Ratio(this);
        }
    }
}
