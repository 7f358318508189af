package com.garmetro.carrera.producer;

import com.garmetro.carrera.consumer.thrift.Message;
import com.garmetro.carrera.thrift.Result;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Carrera client (served by no registry): collects one message and sends it through its
 * producer.
 */
public class MessageBuilder {

    private final CarreraProducer producer;
    private final Map<String, String> properties = new HashMap<>();
    private String topic;
    private String tags;
    private String traceId;
    private String spanId;
    private byte[] body;

    MessageBuilder(CarreraProducer producer) {
        this.producer = producer;
    }

    public MessageBuilder setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public MessageBuilder setTags(String tags) {
        this.tags = tags;
        return this;
    }

    public MessageBuilder setTraceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

    public MessageBuilder setSpanId(String spanId) {
        this.spanId = spanId;
        return this;
    }

    public MessageBuilder setBody(String body, String charset) throws UnsupportedEncodingException {
        this.body = body.getBytes(charset);
        return this;
    }

    public MessageBuilder addProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public Result send() {
        return producer.send(topic, new Message(tags, body, traceId, spanId, properties));
    }
}
