/*
 * Runs the Apollo SDK end to end on a temporary copy of a file store. It reads toggles,
 * experiments and degrade configs for two users, and edits a config file on disk to reach a
 * callback and Spring-bound fields. It also collects toggle metrics from two threads and checks
 * that the Spring processor refuses to start on a missing store path. Apollo is static, so
 * BeforeClass closes it before init, and the last test re-initialises it in finally for whatever
 * runs after.
 */
package com.weltetor.apollo.sdk;

import com.weltetor.apollo.sdk.handler.reporter.metric.toggle.ToggleMetricService;
import com.weltetor.apollo.sdk.model.api.ConfResult;
import com.weltetor.apollo.sdk.spring.anotation.ApolloConfig;
import com.weltetor.apollo.sdk.spring.anotation.EnableApolloConfig;
import com.weltetor.apollo.sdk.spring.config.ConfigPropertySourcesProcessor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.StandardEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The SDK on a copy of the stand-in store stubs/apollo-store.
 */
public class ApolloTest {

    private static Path store;

    @BeforeClass
    public static void init() throws Exception {
        // Apollo is static, so this close drops whatever an earlier init in the same JVM set up.
        Apollo.close();
        store = Files.createTempDirectory("apollo-store");
        Path from = Paths.get("stubs/apollo-store");
        // Files.walk yields a directory before its contents, and Files.copy on a directory creates
        // an empty one, so the target tree exists before any file is copied into it;
        // try-with-resources closes the walk's stream.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                if (!path.equals(from)) {
                    Files.copy(path, store.resolve(from.relativize(path).toString()));
                }
            }
        }
        Apollo.init(store.toString(), null, true, "apollo-test");
        Apollo.initConfigCallback();
    }

    @AfterClass
    public static void close() throws Exception {
        Apollo.close();
    }

    @Test
    public void togglesExperimentsAndDegradeConfigs() {
        ApolloUser alice = new ApolloUser("1001");
        ApolloUser bob = new ApolloUser("1002");
        // alice (key 1001) is expected to pass demo_new_checkout and bob (1002) not. An unknown
        // toggle name gives a toggle that disallows, rather than null or an exception.
        assertTrue(Apollo.getToggleByName("demo_new_checkout", alice).allow());
        assertFalse(Apollo.getToggleByName("demo_new_checkout", bob).allow());
        assertFalse(Apollo.getToggleByName("no_such_toggle", alice).allow());

        // The group name and the discount parameter come from the store. The -1 fallback passed to
        // getParameter is never the expected value.
        Experiment treatment = Apollo.getToggleByName("demo_price_test", alice).getExperiment();
        Experiment control = Apollo.getToggleByName("demo_price_test", bob).getExperiment();
        assertEquals("treatment", treatment.getGroupName());
        assertEquals(10, (int) treatment.getParameter("discount", -1));
        assertEquals("control", control.getGroupName());
        assertEquals(0, (int) control.getParameter("discount", -1));

        // The degrade config read for alice is expected to hold two entries.
        assertEquals(2, Apollo.getDegradeConfig("demo_degrade", alice).getConfigs().size());
    }

    @Test
    public void configChangeReachesCallbackAndSpringFields() throws Exception {
        // DbConfig's @EnableApolloConfig binds demo/db, so DbSettings' fields start with the
        // values in the store file.
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(DbConfig.class);
        DbSettings settings = context.getBean(DbSettings.class);
        assertEquals(10, settings.poolSize);
        assertEquals("jdbc:mysql://127.0.0.1:3306/demo", settings.url.value());

        final CountDownLatch changed = new CountDownLatch(1);
        Apollo.addConfigCallback("demo", "db", changed::countDown);
        Path db = store.resolve("conf/demo/db");
        // Replacing 10}, by 20}, changes pool_size as the file lays it out, and the version string
        // is replaced too. The callback registered on demo/db is expected to fire once the new
        // content is noticed.
        Files.write(db, new String(Files.readAllBytes(db), "UTF-8").replace("10},", "20},")
                .replace("1700000000000", "1700000001000").getBytes("UTF-8"));

        // await gives the change up to ten seconds and returns false instead of hanging, which
        // fails the assertion.
        assertTrue(changed.await(10, TimeUnit.SECONDS));
        assertEquals("20", Apollo.getConf("demo", "db", "pool_size").value());
        assertEquals("1700000001000", Apollo.getAllConfs("demo", "db").getVersion());
        // the Spring fields are refreshed by callbacks on the same single-thread executor
        for (int i = 0; i < 50 && settings.poolSize != 20; i++) {
            // The loop polls up to 50 times at 100 ms, five seconds in all, and stops once the
            // field reads 20.
            Thread.sleep(100);
        }
        assertEquals(20, settings.poolSize);
        assertEquals("1700000001000", settings.url.getVersion());
        context.close();
    }

    @Test
    public void toggleMetricsCollectedTwiceCountEachAccessOnce() throws Exception {
        // Two incs for one toggle from two threads must both count. A second collect must again
        // give 2, so collecting must not reset the count.
        ToggleMetricService metrics = new ToggleMetricService();
        metrics.inc(7, "demo_new_checkout", true, "treatment", 5);
        Thread other = new Thread(() -> metrics.inc(7, "demo_new_checkout", true, "treatment", 5));
        other.start();
        other.join();

        assertEquals(2, metrics.collect(7).get("demo_new_checkout").getAccessCount());
        assertEquals(2, metrics.collect(7).get("demo_new_checkout").getAccessCount());
    }

    @Test
    public void springConfigStopsWhenApolloCannotStart() throws Exception {
        // The SDK is closed and the store path does not exist, so the demo/db config registered
        // through addNamespaceConfig cannot load. postProcessBeanFactory is then expected to throw
        // BeansException rather than let the start go on.
        Apollo.close();
        ConfigPropertySourcesProcessor.addNamespaceConfig("demo", "db");
        ConfigPropertySourcesProcessor processor = new ConfigPropertySourcesProcessor(store.resolve("missing").toString());
        processor.setEnvironment(new StandardEnvironment());
        try {
            processor.postProcessBeanFactory(null);
            fail("the start went on without the demo/db config");
        } catch (BeansException expected) {
        } finally {
            // Re-initialises the SDK on the copied store in every case, since the other tests and
            // the AfterClass close expect it running.
            Apollo.init(store.toString(), null, true, "apollo-test");
            Apollo.initConfigCallback();
        }
    }

    @Configuration
    @EnableApolloConfig(namespace = "demo", config = "db")
    static class DbConfig {
        @Bean
        DbSettings dbSettings() {
            return new DbSettings();
        }
    }

    static class DbSettings {
        @Value("${pool_size}")
        int poolSize;

        @ApolloConfig(namespace = "demo", config = "db", key = "url")
        ConfResult url;
    }
}
