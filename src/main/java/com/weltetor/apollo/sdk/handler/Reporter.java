package com.weltetor.apollo.sdk.handler;

import java.io.Closeable;

/**
 * Collects logs, metrics and load and version status. The ask methods request items not found
 * locally; DegradeHandler calls askToggle for missing toggles.
 */
public interface Reporter extends Closeable {

    void reportAccessLog(AccessLog accessLog);

    /**
     * PublicLog formats its line lazily, so the logged timestamp reflects when getLogString is
     * called, not when the toggle was evaluated.
     */
    void reportPublicLog(PublicLog publicLog);

    /**
     * 上报错误级别日志信息
     *
     * @param errMsg
     */
    void reportError(String errMsg);

    /**
     * 请求 toggle 信息
     *
     * @param toggleName
     */
    void askToggle(String toggleName);

    /**
     * 请求 conf 信息
     *
     * @param namespace
     * @param confName
     */
    void askConf(String namespace, String confName);

    /**
     * 请求 namespace 信息
     *
     * @param namespace
     */
    void askNamespace(String namespace);

    /**
     * @param startTime
     * @param toggleName
     * @param allow
     * @param groupName
     * @param latency
     */
    void appendToggleMetric(long startTime, String toggleName, boolean allow, String groupName, long latency);

    /**
     * @param startTime
     * @param latency
     */
    void appendQueryMetric(long startTime, long latency);

    /**
     * 上报 toggle 等 status 信息
     *
     * @param space
     * @param toggleName
     * @param loadTimeMs
     * @param seconds
     */
    void reportLoadStatus(String space, String toggleName, long loadTimeMs, long seconds);

    /**
     * 上报 toggle 等版本信息
     *
     * @param space
     * @param toggleName
     * @param changedTime
     * @param versionInfo
     */
    void reportRunningStatus(String space, String toggleName, long changedTime, String versionInfo);

    /**
     * 一些扩展的数据
     *
     * @param space
     * @param toggleName
     * @param key
     * @param value
     */
    void addExtra(String space, String toggleName, String key, String value);

}
