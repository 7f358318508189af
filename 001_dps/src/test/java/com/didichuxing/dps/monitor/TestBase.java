package com.didichuxing.dps.monitor;

import com.didichuxing.dps.common.utils.TestUtils;

import java.util.Arrays;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.Environment;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;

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
