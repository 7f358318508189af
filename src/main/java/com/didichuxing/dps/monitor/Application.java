/*
 * Starts the monitor as a Spring Boot application with configuration properties, AspectJ proxies
 * that expose the current proxy, and the Apollo config extension. main sets the global log tag and
 * the application name before startup, so logging during context creation already carries them.
 * While the context is built, Spring calls setEnvironment, which records the current environment
 * in ApplicationEnv from the active profiles.
 */
package com.didichuxing.dps.monitor;

import com.didichuxing.dps.common.apollo.ext.spring.annotation.EnableApolloConfigExtension;
import com.didichuxing.dps.common.support.context.ApplicationEnv;
import com.didichuxing.dps.common.support.context.EnvironmentEnum;
import com.didichuxing.dps.common.support.log.Logs;
import com.didichuxing.dps.common.support.log.SimpleLogs;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.core.env.Environment;

@SpringBootApplication
@EnableConfigurationProperties
@EnableAspectJAutoProxy(exposeProxy = true)
@EnableApolloConfigExtension
public class Application implements EnvironmentAware {

    private static final Logger LOGGER = LoggerFactory.getLogger(Application.class);

    public static void main(String[] args) {
        Logs.GLOBAL_LOG_TAG = "_dps_monitor";
        ApplicationEnv.setApplicationName("dps-monitor");
        // the monitor's settings file is monitor.properties; application.properties is the demo's
        System.setProperty("spring.config.name", "monitor");
        SpringApplication.run(Application.class, args);
    }

    @Override
    public void setEnvironment(Environment environment) {
        // Only the first active profile counts: for profiles [dev, test] the environment comes
        // from "dev". With no active profile, or a null array, EnvironmentEnum.of receives an
        // empty string.
        EnvironmentEnum currentEnv = EnvironmentEnum.of(Optional.ofNullable(environment.getActiveProfiles()).filter(e -> e.length > 0).map(e -> e[0]).orElse(""));
        ApplicationEnv.setCurrent(currentEnv);
        SimpleLogs.info(LOGGER, "======当前系统运行环境[" + ApplicationEnv.current() + "]======");
    }

}
