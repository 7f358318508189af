/*
 * Reports one RPC call as a metric, carrying its outcome, its latency rounded to milliseconds, and
 * the caller and callee, with the callee also used as the metric name. When the object is built
 * disabled, no metric factory exists and sendMetric returns before using it. Each send opens a
 * fresh protocol client that try-with-resources closes, and an IOException from it is logged as a
 * warning instead of being thrown.
 */
package com.weltetor.apollo.common.metric;

import com.weltetor.metric.MetricBuilderFactory;
import com.weltetor.metric.Protocol;
import com.weltetor.metric.ProtocolFactory;
import com.weltetor.metric.Rpc;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdinMetricImpl implements OdinMetric {
    private final Logger logger = LoggerFactory.getLogger(OdinMetricImpl.class);
    private static final String NAMESPACE = "apollo";

    private final MetricBuilderFactory metricFactory;
    /**
     * Set only in the constructors here; a false value is what keeps sendMetric from touching the
     * null factory.
     */
    private AtomicBoolean enabled;

    public OdinMetricImpl() {
        this.metricFactory = new MetricBuilderFactory(NAMESPACE);
        this.enabled = new AtomicBoolean(true);
    }

    public OdinMetricImpl(boolean enable) {
        if (enable) {
            this.metricFactory = new MetricBuilderFactory(NAMESPACE);
            this.enabled = new AtomicBoolean(true);
        } else {
            this.metricFactory = null;
            this.enabled = new AtomicBoolean(false);
        }
    }

    @Override
    public void sendMetric(long latencyInNano, boolean success, String caller, String callee) {
        if (!enabled.get()) {
            return;
        }

        // The outcome is sent as the code "ok" or "error".
        final String code = success ? "ok" : "error";
        // Rpc takes whole milliseconds, rounded: 2500000 ns gives 3 ms.
        long latencyInMs = Math.round(latencyInNano * 1.0 / 1000000);
        Rpc rpc = metricFactory.create(Rpc.RpcBuilder.class)
                .name(callee)
                .caller(caller)
                .callee(callee)
                .code(code)
                .latency(latencyInMs)
                .build();

        try (Protocol metricClient = ProtocolFactory.create()) {
            metricClient.send(rpc);
        } catch (IOException e) {
            logger.warn("send odin metric error: ", e);
        }
    }
}
