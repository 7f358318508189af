package com.garmetro.carrera.broker;

import com.garmetro.carrera.consumer.thrift.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;

/**
 * Stand-in for the Carrera broker (served by no registry): one in-process queue per consumer group and topic,
 * shared by the producers and consumers of this JVM. Which topics a group takes is read from the classpath file
 * carrera-groups.properties (group=topic,topic); a message sent to a topic is put in the queue of every group
 * that takes it, and stays there until a consumer of that group takes it.
 */
public final class InProcessBroker {

    private static final Map<String, List<String>> GROUP_TOPICS = load("carrera-groups.properties");

    private static final Map<String, Map<String, Deque<Message>>> QUEUES = new LinkedHashMap<>();

    private InProcessBroker() {
    }

    public static synchronized void put(String topic, Message message) {
        GROUP_TOPICS.forEach((group, topics) -> {
            if (topics.contains(topic)) {
                putBack(group, topic, message);
            }
        });
    }

    /**
     * Puts a message in the queue of one group only, as a redelivery does.
     */
    public static synchronized void putBack(String group, String topic, Message message) {
        QUEUES.computeIfAbsent(group, k -> new LinkedHashMap<>()).computeIfAbsent(topic, k -> new ArrayDeque<>())
                .addLast(message);
        InProcessBroker.class.notifyAll();
    }

    /**
     * Waits until a topic of the group that the filter accepts holds messages, then takes up to maxBatchSize of
     * them.
     */
    public static synchronized Map.Entry<String, List<Message>> take(String group, Predicate<String> topics,
            int maxBatchSize) throws InterruptedException {
        while (true) {
            Map<String, Deque<Message>> groupQueues = QUEUES.getOrDefault(group, new LinkedHashMap<>());
            for (Map.Entry<String, Deque<Message>> queue : groupQueues.entrySet()) {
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

    private static Map<String, List<String>> load(String resource) {
        Properties properties = new Properties();
        try (InputStream in = InProcessBroker.class.getClassLoader().getResourceAsStream(resource)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, List<String>> groupTopics = new LinkedHashMap<>();
        for (String group : properties.stringPropertyNames()) {
            groupTopics.put(group, Arrays.asList(properties.getProperty(group).split("\\s*,\\s*")));
        }
        return groupTopics;
    }
}
