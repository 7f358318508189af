package com.didichuxing.dps.common.support.log.logback;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

import com.didichuxing.dps.common.support.trace.Traces;

/**
 * Logback converter for %trace: the trace id of the thread writing the log line.
 */
public class TraceConverter extends ClassicConverter {

    @Override
    public String convert(ILoggingEvent event) {
        return Traces.getTraceId();
    }
}
