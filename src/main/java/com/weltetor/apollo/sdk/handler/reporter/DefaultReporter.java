/*
 * Implements the same reporter contract by writing every call as a line at info level to its own
 * logger, instead of sending anything. Nothing is sampled, buffered or scheduled, so each call
 * produces its log line immediately.
 */
package com.weltetor.apollo.sdk.handler.reporter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.weltetor.apollo.message.JsonMapper;
import com.weltetor.apollo.sdk.handler.AccessLog;
import com.weltetor.apollo.sdk.handler.PublicLog;
import com.weltetor.apollo.sdk.handler.Reporter;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultReporter implements Reporter {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void reportAccessLog(AccessLog accessLog) {
        try {
            // The access log is serialized to JSON. If serialization fails, the stack trace is
            // printed to standard error, nothing is logged, and the exception is not rethrown.
            logger.info(JsonMapper.writeValueAsString(accessLog));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportPublicLog(PublicLog publicLog) {
        try {
            logger.info(JsonMapper.writeValueAsString(publicLog));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportError(String errorMessage) {
        // Errors are logged at info level, like everything else here, rather than at error level.
        logger.info(errorMessage);
    }

    @Override
    public void askToggle(String name) {
        logger.info("Require toggle: {}", name);
    }

    @Override
    public void askConf(String service, String name) {
        logger.info("Require conf, service: {}, name: {}", service, name);
    }

    @Override
    public void askNamespace(String namespace) {
        logger.info("Require namespace: {}", namespace);
    }

    @Override
    public void appendToggleMetric(long time, String toggleName, boolean allow, String groupName, long latency) {
        // Every metric event is logged on its own; unlike the agent path, there is no aggregation
        // per second.
        logger.info("time={}, toggle={}, allow={},groupName={},latency={}", time, toggleName, allow, groupName, latency);
    }

    @Override
    public void appendQueryMetric(long time, long latency) {
        logger.info("tim={}, latency={}", time, latency);
    }

    @Override
    public void reportLoadStatus(String space, String name, long lastLoadTime, long lastLoadVersion) {
        // Load and running status are only logged, not kept, so no status summary is ever
        // reported.
        logger.info("space={}, name={}, lastLoadTime={}, lastLoadVersion={}", space, name, lastLoadTime, lastLoadVersion);
    }

    @Override
    public void reportRunningStatus(String space, String name, long ackTime, String ackVersion) {
        logger.info("space={}, name={}, ackTime={}, ackVersion={}", space, name, ackTime, ackVersion);
    }

    @Override
    public void addExtra(String space, String name, String key, String value) {
        logger.info("space={}, name={}, ackTime={}, ackVersion={}", space, name, key, value);
    }

    @Override
    public void close() throws IOException {

    }
}
