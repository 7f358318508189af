/*
 * Exercises the message-queue producer and listeners in a Spring test context that registers a
 * producer config, a consumer config and five listener beans. Every listener pushes what it
 * receives onto the static RECEIVED queue. Tests read from that queue through next(), which waits
 * up to ten seconds per item, so they never assume an order of arrival between topics. Because the
 * queue is shared by all tests, each test reads off the items its own sends produce, and an item
 * left over would be read by the next test. The retry test depends on the retry interval that
 * Config gives the consumer.
 */
package com.didichuxing.dps.mq.ddmq;

import com.didichuxing.dps.common.result.BaseResult;
import com.didichuxing.dps.common.support.context.EnvironmentEnum;
import com.didichuxing.dps.common.support.trace.Traces;
import com.didichuxing.dps.mq.common.exception.DDMQConfigException;
import com.didichuxing.dps.mq.common.exception.DDMQConsumerException;
import com.didichuxing.dps.mq.common.exception.DDMQProducerException;
import com.didichuxing.dps.mq.ddmq.consumer.DDMQConsumerConfig;
import com.didichuxing.dps.mq.ddmq.consumer.DDMQMessageProcessor;
import com.didichuxing.dps.mq.ddmq.consumer.annotation.DDMQMessageListener;
import com.didichuxing.dps.mq.ddmq.consumer.annotation.EnableDDMQListener;
import com.didichuxing.dps.mq.ddmq.consumer.core.DDMQListenerManager;
import com.didichuxing.dps.mq.ddmq.consumer.model.DDMQMessageWrapper;
import com.didichuxing.dps.mq.ddmq.consumer.support.DDMQConsumerConfigBuilder;
import com.didichuxing.dps.mq.ddmq.producer.DDMQProducer;
import com.didichuxing.dps.mq.ddmq.producer.DDMQProducerConfig;
import com.didichuxing.dps.mq.ddmq.producer.annotation.EnableDDMQProducer;
import com.didichuxing.dps.mq.ddmq.producer.support.DDMQProducerBuilder;
import com.didichuxing.dps.mq.ddmq.producer.support.DDMQProducerConfigBuilder;
import com.garmetro.carrera.consumer.thrift.client.BaseMessageProcessor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(SpringRunner.class)
@ContextConfiguration(classes = {DDMQTest.Config.class, DDMQTest.BookListener.class, DDMQTest.ShelfListener.class,
        DDMQTest.RetryListener.class, DDMQTest.SharedListenerOne.class, DDMQTest.SharedListenerTwo.class})
public class DDMQTest {

    // In milliseconds; used as the consumer retry interval and, doubled, as the quiet window after
    // the shared-topic test.
    private static final int RETRY_INTERVAL = 300;
    // Each entry is either {converted Book, message wrapper} from a BookListener subclass or
    // {System.nanoTime()} from RetryListener.
    private static final BlockingQueue<Object[]> RECEIVED = new LinkedBlockingQueue<>();

    @Autowired
    private DDMQProducer producer;

    @Test
    public void sentObjectsReachTheListenerOfTheirTopicWithTheSendersTraceId() throws Exception {
        // The trace id set on this thread before sending must come back on each delivered message.
        Traces.setTraceId("trace-ddmq-test");
        assertTrue(producer.simpleSend("t-book", new Book("dune", 412)).isSuccess());
        assertTrue(producer.simpleSend("t-shelf", "tag", new Book("emma", 320)).isSuccess());

        // Arrival order is not fixed, so each message is checked against its own title: "dune"
        // went to t-book with 412 pages and "emma" went to t-shelf with 320.
        for (Object[] received : new Object[][]{next(), next()}) {
            Book book = (Book) received[0];
            DDMQMessageWrapper message = (DDMQMessageWrapper) received[1];
            assertEquals(book.getTitle().equals("dune") ? "t-book" : "t-shelf", message.getTopic());
            assertEquals(book.getTitle().equals("dune") ? 412 : 320, book.getPages());
            assertEquals("trace-ddmq-test", message.getTraceId());
        }
    }

    @Test
    public void everyGroupListeningToATopicReceivesEachOfItsMessagesOnce() throws Exception {
        assertTrue(producer.simpleSend("t-shared", new Book("dune", 412)).isSuccess());
        assertTrue(producer.simpleSend("t-shared", new Book("emma", 320)).isSuccess());
        Set<String> received = new HashSet<>();
        // Two messages times two groups gives four deliveries, one per group per message.
        for (int i = 0; i < 4; i++) {
            Object[] next = next();
            received.add(((DDMQMessageWrapper) next[1]).getContext().getGroupId() + "/" + ((Book) next[0]).getTitle());
        }
        // A set ignores order, and if a duplicate delivery took another's place, one combination
        // would be missing from it.
        assertEquals(new HashSet<>(Arrays.asList("g1/dune", "g1/emma", "g2/dune", "g2/emma")), received);
        // Nothing may arrive within twice the retry interval, which rules out a redelivery inside
        // that window.
        assertNull(RECEIVED.poll(RETRY_INTERVAL * 2, TimeUnit.MILLISECONDS));
    }

    @Test
    public void nullTopicIsRefusedBySimpleSend() {
        try {
            // A null topic must raise IllegalArgumentException; reaching fail() means the call
            // returned normally.
            producer.simpleSend(null, new Book("dune", 412));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void failedMessageComesAgainAfterTheRetryInterval() throws Exception {
        assertTrue(producer.simpleSend("t-retry", new Book("dune", 412)).isSuccess());
        // The first delivery returns FAIL, so the second entry is the redelivery. nanoTime is
        // monotonic, which makes the two readings comparable.
        long first = (Long) next()[0];
        long second = (Long) next()[0];
        // With RETRY_INTERVAL = 300, the gap must be at least 300,000,000 ns.
        assertTrue(second - first >= TimeUnit.MILLISECONDS.toNanos(RETRY_INTERVAL));
    }

    @Test
    public void builtProducerSendsWithoutSpringAndNeedsTopics() throws Exception {
        assertNotNull(DDMQProducerConfigBuilder.buildDefault("127.0.0.1:9613"));
        DDMQProducerConfig config = DDMQProducerConfigBuilder.startDefault(EnvironmentEnum.TEST);
        try {
            // No topic is registered on this builder, so build() must throw DDMQProducerException.
            DDMQProducerBuilder.start().config(config).build();
            fail();
        } catch (DDMQProducerException expected) {
        }
        DDMQProducer built = DDMQProducerBuilder.start().config(config).registerTopic("t-book").build();
        // This producer is not managed by Spring, so it is started by hand before sending.
        built.start();
        assertTrue(built.simpleSend("t-book", new Book("emma", 320)).isSuccess());
        // The message is consumed by BookListener from the Spring context, the listener on t-book.
        assertEquals("emma", ((Book) next()[0]).getTitle());
        BaseResult unregistered = built.simpleSend("t-shelf", new Book("emma", 320));
        // t-shelf is registered on the context's producer but not on this one, so the send comes
        // back as a failed result rather than an exception.
        assertFalse(unregistered.isSuccess());
    }

    @Test
    public void listenerNeedsAGroupAndItsOwnTopic() {
        // The manager is not built by Spring, so its globalConsumerConfig field is set by
        // reflection.
        DDMQListenerManager manager = new DDMQListenerManager();
        ReflectionTestUtils.setField(manager, "globalConsumerConfig", new DDMQConsumerConfig());
        try {
            // BookListener's annotation gives no groupName and the bare config gets no default
            // group, so adding it must fail with DDMQConfigException.
            manager.addListener("book", new BookListener(), BookListener.class.getAnnotation(DDMQMessageListener.class));
            fail();
        } catch (DDMQConfigException expected) {
        }
        manager.addListener("shelf", new ShelfListener(), ShelfListener.class.getAnnotation(DDMQMessageListener.class));
        try {
            // A second ShelfListener, which has the same topic and group but a different name,
            // must be refused with DDMQConsumerException.
            manager.addListener("shelf2", new ShelfListener(), ShelfListener.class.getAnnotation(DDMQMessageListener.class));
            fail();
        } catch (DDMQConsumerException expected) {
        }
    }

    private static Object[] next() throws InterruptedException {
        // poll returns null on timeout, and the assertion turns that into a test failure instead
        // of a hang.
        Object[] received = RECEIVED.poll(10, TimeUnit.SECONDS);
        assertNotNull(received);
        return received;
    }

    @EnableDDMQProducer
    @EnableDDMQListener
    static class Config {

        @Bean
        public DDMQProducerConfig producerConfig() {
            // The context's producer may send only to these four topics.
            return DDMQProducerConfigBuilder.start(EnvironmentEnum.TEST)
                    .registerTopics("t-book", "t-shelf", "t-retry", "t-shared").build();
        }

        @Bean
        public DDMQConsumerConfig consumerConfig() {
            // The default group "g" applies to listeners whose annotation names no group, here
            // BookListener and RetryListener.
            return DDMQConsumerConfigBuilder.start(EnvironmentEnum.TEST).defaultGroupName("g")
                    .retryInterval(RETRY_INTERVAL).build();
        }
    }

    @DDMQMessageListener(topic = "t-book")
    static class BookListener extends DDMQMessageProcessor {
        @Override
        public BaseMessageProcessor.Result process(DDMQMessageWrapper message) {
            RECEIVED.add(new Object[]{convert(message.getBody(), Book.class), message});
            return BaseMessageProcessor.Result.SUCCESS;
        }
    }

    @DDMQMessageListener(topic = "t-shelf", groupName = "g")
    static class ShelfListener extends BookListener {
    }

    @DDMQMessageListener(topic = "t-shared", groupName = "g1")
    static class SharedListenerOne extends BookListener {
    }

    @DDMQMessageListener(topic = "t-shared", groupName = "g2")
    static class SharedListenerTwo extends BookListener {
    }

    @DDMQMessageListener(topic = "t-retry")
    static class RetryListener extends DDMQMessageProcessor {
        /**
         * Starts false, so the first delivery fails and each later one succeeds. The flag lasts
         * across deliveries because the listener bean is a singleton.
         */
        private boolean failed;

        @Override
        public BaseMessageProcessor.Result process(DDMQMessageWrapper message) {
            RECEIVED.add(new Object[]{System.nanoTime()});
            if (failed) {
                return BaseMessageProcessor.Result.SUCCESS;
            }
            failed = true;
            return BaseMessageProcessor.Result.FAIL;
        }
    }

    // The payload type, sent by the producers and rebuilt from the message body by convert in the
    // listeners.
    public static class Book {
        private String title;
        private int pages;

        public Book() {
        }

        Book(String title, int pages) {
            this.title = title;
            this.pages = pages;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getPages() {
            return pages;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }
    }
}
