package com.weltetor.apollo.common.metric;

/**
 * metric send to odin
 * 
 */
public interface OdinMetric {

    /**
     * send metric
     * 
     * @param latencyInNano latency in nano seconds
     * @param success mark success
     * @param caller caller
     * @param callee callee
     */
    void sendMetric(long latencyInNano, boolean success, String caller, String callee);
}
