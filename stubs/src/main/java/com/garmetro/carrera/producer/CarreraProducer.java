package com.garmetro.carrera.producer;

import com.garmetro.carrera.broker.InProcessBroker;
import com.garmetro.carrera.config.CarreraConfig;
import com.garmetro.carrera.consumer.thrift.Message;
import com.garmetro.carrera.thrift.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Carrera client (served by no registry): a producer for the topics it is made with,
 * sending into the in-process broker once started.
 */
public class CarreraProducer {

    static final int OK = 0;
    static final int NOT_STARTED = 1;
    static final int TOPIC_NOT_REGISTERED = 2;

    private final List<String> topics;
    private volatile boolean started;

    public CarreraProducer(List<String> topics, CarreraConfig config) {
        this.topics = new ArrayList<>(topics);
    }

    public void start() throws Exception {
        started = true;
    }

    public MessageBuilder messageBuilder() {
        return new MessageBuilder(this);
    }

    Result send(String topic, Message message) {
        if (!started) {
            return new Result(NOT_STARTED, "producer not started");
        }
        if (!topics.contains(topic)) {
            return new Result(TOPIC_NOT_REGISTERED, "topic not registered: " + topic);
        }
        InProcessBroker.put(topic, message);
        return new Result(OK, "OK");
    }
}
