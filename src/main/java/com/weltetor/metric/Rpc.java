/*
 * Builds RPC metrics from a latency, a result code, a caller and a callee. build turns these into
 * aggregator "rpc", caller and callee tags, and a "latency,code" value, then validates and
 * constructs the Rpc. The value cannot be set directly.
 */
package com.weltetor.metric;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.StringUtils;

public class Rpc extends MetricBase {

    protected Rpc(final RpcBuilder builder) {
        super(builder);
    }

    public static RpcBuilder builder() {
        return new RpcBuilder();
    }

    public static class RpcBuilder extends MetricBaseBuilder<Rpc, RpcBuilder> {

        private static final String DEFAULT_CODE = "ok";

        /**
         * -1 marks latency as unset. validate requires zero or more, so build fails until a
         * latency is given.
         */
        private long latencyInMillis = -1;
        private String code = DEFAULT_CODE;
        private String caller = "";
        private String callee = "";

        public String getCallee() {
            return this.callee;
        }

        public String getCaller() {
            return this.caller;
        }

        public String getCode() {
            return this.code;
        }

        public long getLatencyInMillis() {
            return this.latencyInMillis;
        }

        public RpcBuilder latency(final long latencyInMillis) {
            // Not checked here; a negative latency is rejected only at build.
            this.latencyInMillis = latencyInMillis;
            return this;
        }

        public RpcBuilder code(final String code) {
            // isBlank also rejects strings of only spaces, unlike the isEmpty checks in the base
            // builder.
            Preconditions.checkArgument(!StringUtils.isBlank(code));
            this.code = code.trim();
            return this;
        }

        public RpcBuilder caller(final String caller) {
            Preconditions.checkArgument(!StringUtils.isBlank(caller));
            this.caller = caller.trim();
            return this;
        }

        public RpcBuilder callee(final String callee) {
            Preconditions.checkArgument(!StringUtils.isBlank(callee));
            this.callee = callee.trim();
            return this;
        }

        @Override
        @Deprecated
        public RpcBuilder value(final String value) {
            throw new UnsupportedOperationException(
                    "directly set value of rpc is not supported, please use code/sampleRate instead");
        }

        @Override
        protected void validate() {
            super.validate();
            Preconditions.checkArgument(this.latencyInMillis >= 0);
            Preconditions.checkArgument(!StringUtils.isBlank(this.caller));
            Preconditions.checkArgument(!StringUtils.isBlank(this.callee));
        }

        @Override
        public Rpc build() {
            // super is used for value because this class's own value override always throws. The
            // tags are added before validate, so an unset caller or callee already fails inside
            // tag.
            super.aggregatorName("rpc");
            super.tag("caller", this.caller.trim());
            super.tag("callee", this.callee.trim());
            // Latency 120 with the default code gives "120,ok".
            super.value(String.format("%d,%s", this.latencyInMillis, this.code.trim()));
            validate();
            return new Rpc(this);
        }
    }
}
