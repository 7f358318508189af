package com.garmetro.carrera.broker;

import com.garmetro.carrera.consumer.thrift.Message;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the Carrera broker (served by no registry): one in-process queue per topic, shared by the
 * producers and consumers of this JVM. A message stays in its topic's queue until a consumer takes it.
 */
public final class InProcessBroker {

    private static final Map<String, Deque<Message>> QUEUES = new LinkedHashMap<>();

    private InProcessBroker() {
    }

    public static synchronized void put(String topic, Message message) {
        QUEUES.computeIfAbsent(topic, k -> new ArrayDeque<>()).addLast(message);
        InProcessBroker.class.notifyAll();
    }

    /**
     * Waits until a topic the filter accepts holds messages, then takes up to maxBatchSize of them.
     */
    public static synchronized Map.Entry<String, List<Message>> take(Predicate<String> topics, int maxBatchSize)
            throws InterruptedException {
        while (true) {
            for (Map.Entry<String, Deque<Message>> queue : QUEUES.entrySet()) {
                if (queue.getValue().isEmpty() || !topics.test(queue.getKey())) {
                    continue;
                }
                List<Message> batch = new ArrayList<>();
                while (batch.size() < Math.max(1, maxBatchSize) && !queue.getValue().isEmpty()) {
                    batch.add(queue.getValue().pollFirst());
                }
                return new AbstractMap.SimpleEntry<>(queue.getKey(), batch);
            }
            InProcessBroker.class.wait();
        }
    }
}
