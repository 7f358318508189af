package com.didichuxing.dps.monitor;

import com.didichuxing.dps.common.utils.TestUtils;

import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.Environment;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;
import stubs.HttpStandIn;
import stubs.TableauStandIn;

/**
 * Boots the full application on its configured port under the dev profile. A running instance
 * already holding that port stops the test context from starting.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = "spring.config.name=monitor")
@ActiveProfiles("dev")
public abstract class TestBase extends TestUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(TestBase.class);

    @Autowired
    protected Environment environment;

    /**
     * The stand-ins at the addresses the apollo store gives (conf/dps_monitor): the DingTalk robot
     * and Feige service, and the Tableau server the robot signs in to as robot/secret. Started once
     * and left running, like the cached application context that calls them.
     */
    protected static HttpStandIn    httpStandIn;
    protected static TableauStandIn tableauStandIn;

    @BeforeClass
    public static void startStandIns() throws Exception {
        if (httpStandIn == null) {
            httpStandIn = HttpStandIn.start(18080, Paths.get("stubs/http"));
            tableauStandIn = TableauStandIn.start(18081, "robot", "secret");
        }
    }

    @Before
    public void setUp() throws Exception {
        // The null checks only choose the log message. The active profiles are logged once before
        // each test.
        if (environment == null || environment.getActiveProfiles() == null || environment.getActiveProfiles().length <= 0) {
            LOGGER.info("current profile [<not set>]");
        } else {
            LOGGER.info("current profile [{}]", Arrays.toString(environment.getActiveProfiles()));
        }
    }
}
