/*
 * Holds the five fields shared by all metrics, plus a fluent, self-typed builder that collects
 * them. Each setter checks and trims its input. validate requires the four string fields to be
 * non-empty, and build copies the builder's state into a MetricBase with final fields. Subclass
 * builders override build to fill in the aggregator or value from their own fields before calling
 * validate.
 */
package com.weltetor.metric;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MetricBase implements Metric {

    private final String aggregatorName;
    private final String namespace;
    private final String name;
    private final String value;
    private final Map<String, String> tags;

    /**
     * The tags map is copied, so later tag() calls on the same builder do not show in this
     * metric.
     */
    protected MetricBase(MetricBaseBuilder builder) {
        this.aggregatorName = builder.aggregatorName;
        this.namespace = builder.namespace;
        this.name = builder.name;
        this.value = builder.value;
        this.tags = Maps.newHashMap(builder.tags);
    }

    public static MetricBaseBuilder<?, ?> builder() {
        return new MetricBaseBuilder<>();
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Map<String, String> getTags() {
        return tags;
    }

    @Override
    public String getAggregatorName() {
        return aggregatorName;
    }

    /**
     * B is the concrete builder type, so each setter returns the subclass builder and chained
     * calls can still reach subclass methods.
     */
    public static class MetricBaseBuilder<M extends MetricBase, B extends MetricBaseBuilder<M, B>> {
        /**
         * Fields start empty rather than null, so validate can reject any field never set with a
         * single emptiness check.
         */
        private String aggregatorName = "";
        private String namespace = "";
        private String name = "";
        private String value = "";
        private Map<String, String> tags = Maps.newHashMap();

        public String getAggregatorName() {
            return this.aggregatorName;
        }

        public String getName() {
            return this.name;
        }

        public String getNamespace() {
            return this.namespace;
        }

        /**
         * Returns a copy, so changing it does not touch the builder's tags.
         */
        public Map<String, String> getTags() {
            return Maps.newHashMap(this.tags);
        }

        public String getValue() {
            return this.value;
        }

        @SuppressWarnings("unchecked")
        public B aggregatorName(final String aggregatorName) {
            // isEmpty rejects null and "". The check runs before trim, so a value of only spaces
            // passes here, is stored as "", and is then rejected by validate.
            Preconditions.checkArgument(!StringUtils.isEmpty(aggregatorName));
            this.aggregatorName = aggregatorName.trim();
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B namespace(final String namespace) {
            Preconditions.checkArgument(!StringUtils.isEmpty(namespace));
            this.namespace = namespace.trim();
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B name(final String name) {
            Preconditions.checkArgument(!StringUtils.isEmpty(name));
            this.name = name.trim();
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B value(final String value) {
            Preconditions.checkArgument(!StringUtils.isEmpty(value));
            this.value = value.trim();
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B tag(final String name, String value) {
            Preconditions.checkArgument(!StringUtils.isEmpty(name));
            Preconditions.checkArgument(!StringUtils.isEmpty(value));
            // A repeated tag name overwrites the earlier value.
            this.tags.put(name.trim(), value.trim());
            return (B) this;
        }

        /**
         * Subclasses override this to add their own rules and call super.validate first; build
         * runs it before constructing.
         */
        protected void validate() {
            Preconditions.checkArgument(!StringUtils.isEmpty(this.aggregatorName));
            Preconditions.checkArgument(!StringUtils.isEmpty(this.namespace));
            Preconditions.checkArgument(!StringUtils.isEmpty(this.name));
            Preconditions.checkArgument(!StringUtils.isEmpty(this.value));
        }

        public MetricBase build() {
            validate();
            return new MetricBase(this);
        }
    }
}
