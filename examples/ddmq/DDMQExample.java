/*
 * Runs a producer and two listeners inside one Spring context built from this class. The two @Bean
 * methods supply the producer config, which registers both topics, and the consumer config, which
 * sets the default group and the retry interval. main sends a User and an Order. It then drains
 * the static RECEIVED queue, which the listeners fill from their process calls. Exactly three
 * entries are expected: the user, the order's first delivery answered FAIL, and the order's
 * redelivery answered SUCCESS.
 */
import com.didichuxing.dps.common.result.BaseResult;
import com.didichuxing.dps.common.support.context.EnvironmentEnum;
import com.didichuxing.dps.common.support.trace.Traces;
import com.didichuxing.dps.mq.ddmq.consumer.DDMQConsumerConfig;
import com.didichuxing.dps.mq.ddmq.consumer.DDMQMessageProcessor;
import com.didichuxing.dps.mq.ddmq.consumer.annotation.DDMQMessageListener;
import com.didichuxing.dps.mq.ddmq.consumer.annotation.EnableDDMQListener;
import com.didichuxing.dps.mq.ddmq.consumer.model.DDMQMessageWrapper;
import com.didichuxing.dps.mq.ddmq.consumer.support.DDMQConsumerConfigBuilder;
import com.didichuxing.dps.mq.ddmq.producer.DDMQProducer;
import com.didichuxing.dps.mq.ddmq.producer.DDMQProducerConfig;
import com.didichuxing.dps.mq.ddmq.producer.annotation.EnableDDMQProducer;
import com.didichuxing.dps.mq.ddmq.producer.support.DDMQProducerConfigBuilder;
import com.garmetro.carrera.consumer.thrift.client.BaseMessageProcessor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ch.qos.logback.classic.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * DDMQ example, run by examples/ddmq/run.sh: a producer and two listeners in one Spring context. Two objects are
 * sent to two topics; the order listener answers FAIL once, so its message comes again after the retry interval.
 */
@EnableDDMQProducer
@EnableDDMQListener
public class DDMQExample {

    /**
     * Retry interval in milliseconds given to the consumer config; compare the elapsed time
     * OrderListener prints on redelivery against it.
     */
    static final int RETRY_INTERVAL = 500;
    /**
     * A blocking queue lets main wait with a timeout until the listeners, called by the consumer,
     * have added their lines.
     */
    static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

    @Bean
    public DDMQProducerConfig producerConfig() {
        return DDMQProducerConfigBuilder.start(EnvironmentEnum.DEV).registerTopics("example-user", "example-order").build();
    }

    @Bean
    public DDMQConsumerConfig consumerConfig() {
        return DDMQConsumerConfigBuilder.start(EnvironmentEnum.DEV).defaultGroupName("example-group")
                .retryInterval(RETRY_INTERVAL).build();
    }

    public static class User {
        public String name;
        public int age;
    }

    public static class Order {
        public long id;
        public String item;
    }

    @DDMQMessageListener(topic = "example-user")
    public static class UserListener extends DDMQMessageProcessor {
        @Override
        public BaseMessageProcessor.Result process(DDMQMessageWrapper message) {
            User user = convert(message.getBody(), User.class);
            RECEIVED.add("user " + user.name + " (" + user.age + "), trace id " + message.getTraceId());
            return BaseMessageProcessor.Result.SUCCESS;
        }
    }

    @DDMQMessageListener(topic = "example-order", groupName = "example-group")
    public static class OrderListener extends DDMQMessageProcessor {
        /**
         * 0 means no order has been seen yet by this listener instance; it is set on the first
         * delivery and never reset.
         */
        private long firstDelivery;

        @Override
        public BaseMessageProcessor.Result process(DDMQMessageWrapper message) {
            Order order = convert(message.getBody(), Order.class);
            // Only the very first order this instance gets is answered FAIL, which makes the
            // broker deliver it again after the retry interval; every later call, for any order,
            // answers SUCCESS and reports the milliseconds since that first delivery.
            if (firstDelivery == 0) {
                firstDelivery = System.currentTimeMillis();
                RECEIVED.add("order " + order.id + " " + order.item + ", trace id " + message.getTraceId() + ": answering FAIL");
                return BaseMessageProcessor.Result.FAIL;
            }
            RECEIVED.add("order " + order.id + " " + order.item + " again after "
                    + (System.currentTimeMillis() - firstDelivery) + " ms: answering SUCCESS");
            return BaseMessageProcessor.Result.SUCCESS;
        }
    }

    public static void main(String[] args) throws Exception {
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.INFO);
        // Naming the listener classes here makes them beans, so their @DDMQMessageListener topics
        // are subscribed before anything is sent.
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
                DDMQExample.class, UserListener.class, OrderListener.class);
        DDMQProducer producer = context.getBean(DDMQProducer.class);
        System.out.println("sender trace id " + Traces.getTraceId());

        User user = new User();
        user.name = "alice";
        user.age = 30;
        Order order = new Order();
        order.id = 1001;
        order.item = "book";
        BaseResult sentUser = producer.simpleSend("example-user", user);
        // Unlike the user send, this call passes an extra "paid" argument between the topic and
        // the body.
        BaseResult sentOrder = producer.simpleSend("example-order", "paid", order);
        System.out.println("sent user: " + sentUser.isSuccess() + ", sent order: " + sentOrder.isSuccess());
        // A null topic is expected to throw; if no exception comes, nothing is printed for this
        // case.
        try {
            producer.simpleSend(null, user);
        } catch (RuntimeException e) {
            System.out.println("null topic refused: " + e);
        }

        // Three lines are expected (user, order FAIL, order again), in arrival order across both
        // listeners; a 10 s gap before any of them aborts the run.
        for (int i = 0; i < 3; i++) {
            String received = RECEIVED.poll(10, TimeUnit.SECONDS);
            if (received == null) {
                throw new IllegalStateException("no message within 10 s");
            }
            System.out.println("received " + received);
        }
        context.close();
    }
}
