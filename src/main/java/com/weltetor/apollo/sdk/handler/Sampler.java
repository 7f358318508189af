package com.weltetor.apollo.sdk.handler;

/**
 * A sampler which determines whether to sample an certain access
 */
public interface Sampler {

    /**
     * 判断是否需要打印请求日志
     */
    boolean allow(String testKey);
}
