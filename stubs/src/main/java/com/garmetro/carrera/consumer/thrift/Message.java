package com.garmetro.carrera.consumer.thrift;

import java.util.Map;

/**
 * Stand-in for the Carrera client (served by no registry): one message as the broker holds and delivers it.
 */
public class Message {

    private final String tag;
    private final byte[] value;
    private final String traceId;
    private final String spanId;
    private final Map<String, String> properties;

    public Message(String tag, byte[] value, String traceId, String spanId, Map<String, String> properties) {
        this.tag = tag;
        this.value = value;
        this.traceId = traceId;
        this.spanId = spanId;
        this.properties = properties;
    }

    public String getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getSpanId() {
        return spanId;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
