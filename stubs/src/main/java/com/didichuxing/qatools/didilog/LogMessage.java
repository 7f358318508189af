package com.didichuxing.qatools.didilog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the in-house log line library, which no registry serves: one log line of key=value
 * fields after a tag, and the current thread's trace and span id, e.g.
 * "_com_request_in||traceid=ab12..||spanid=0c3f..||uri=/check/v1". Only the members the project
 * calls.
 */
public class LogMessage {

    /** HTTP header carrying the caller's trace id. */
    public static final String HEADER_TRACEID = "X-Trace-Id";

    /** HTTP header carrying the caller's span id. */
    public static final String HEADER_SPANID = "X-Span-Id";

    private static final ThreadLocal<String> traceId = new ThreadLocal<>();
    private static final ThreadLocal<String> spanId = new ThreadLocal<>();

    private String dltag = "_undef";
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public static String getTraceId() {
        return traceId.get();
    }

    public static void setTraceId(String value) {
        traceId.set(value);
    }

    public static String getSpanId() {
        return spanId.get();
    }

    public static void setSpanId(String value) {
        spanId.set(value);
    }

    /** A new 32 hex digit trace id. */
    public static String genertorNewTraceid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A new 16 hex digit span id. */
    public static String generatorNewSpanid() {
        return String.format("%016x", ThreadLocalRandom.current().nextLong());
    }

    public void setDltag(String dltag) {
        this.dltag = dltag;
    }

    public LogMessage add(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder line = new StringBuilder(dltag)
                .append("||traceid=").append(getTraceId())
                .append("||spanid=").append(getSpanId());
        fields.forEach((key, value) -> line.append("||").append(key).append('=').append(value));
        return line.toString();
    }
}
