/*
 * Base class that boots the whole Application on its configured port under the "dev" profile.
 * Subclasses get a live Spring context, injected beans and a logged profile before each test.
 */
package com.didichuxing.dps.demo;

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
 * 类/Utils 用法示例
 * <p>
 * 1、创建 Spring 环境
 * 2、注入依赖
 * 3、初始化
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class,
        webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@ActiveProfiles("dev")
public abstract class TestBase extends TestUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(TestBase.class);

    @Autowired
    protected Environment environment;

    @Before
    public void setUp() throws Exception {
        // The guard covers a missing Environment or empty profile array, so logging the profiles
        // never fails.
        if (environment != null && environment.getActiveProfiles() != null
                && environment.getActiveProfiles().length > 0) {
            LOGGER.info("current profile [{}]", Arrays.toString(environment.getActiveProfiles()));
        } else {
            LOGGER.info("current profile [<not set>]");
        }
    }

}
