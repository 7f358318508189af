package com.garmetro.carrera.consumer.thrift.client;

import com.garmetro.carrera.broker.InProcessBroker;
import com.garmetro.carrera.consumer.thrift.Context;
import com.garmetro.carrera.consumer.thrift.Message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Stand-in for the Carrera client (served by no registry): a consumer of one group. Which topics a group
 * takes is broker-side configuration in the real service; here the broker reads it from
 * carrera-groups.properties. A FAIL or an exception puts the message back for this group only after the retry
 * interval.
 */
public class CarreraConsumer {

    private final CarreraConfig config;

    private final ScheduledExecutorService retryExecutor = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "retry"));

    public CarreraConsumer(CarreraConfig config) {
        this.config = config;
    }

    /**
     * Does not block: starts workerThreadCount daemon threads taking from any topic of the group, and for each
     * entry of extraThreadMap that many more taking only from its topic.
     */
    public void startConsume(BaseMessageProcessor processor, int workerThreadCount, Map<String, Integer> extraThreadMap) {
        for (int i = 0; i < workerThreadCount; i++) {
            daemon(() -> consume(processor, topic -> true), "worker-" + i).start();
        }
        extraThreadMap.forEach((topic, count) -> {
            for (int i = 0; i < count; i++) {
                daemon(() -> consume(processor, topic::equals), topic + "-" + i).start();
            }
        });
    }

    private void consume(BaseMessageProcessor processor, Predicate<String> topics) {
        while (true) {
            Map.Entry<String, List<Message>> batch;
            try {
                batch = InProcessBroker.take(config.getGroupId(), topics, config.getMaxBatchSize());
            } catch (InterruptedException e) {
                return;
            }
            String topic = batch.getKey();
            Context context = new Context(config.getGroupId(), topic, topic + "#0");
            for (Message message : batch.getValue()) {
                BaseMessageProcessor.Result result;
                try {
                    result = processor.process(message, context);
                } catch (RuntimeException e) {
                    result = BaseMessageProcessor.Result.FAIL;
                }
                if (result != BaseMessageProcessor.Result.SUCCESS) {
                    retryExecutor.schedule(() -> InProcessBroker.putBack(config.getGroupId(), topic, message),
                            config.getRetryInterval(), TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    private Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, "carrera-" + config.getGroupId() + "-" + name);
        thread.setDaemon(true);
        return thread;
    }
}
