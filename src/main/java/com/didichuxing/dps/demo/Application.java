/*
 * Starts the Spring Boot demo service with AspectJ proxies exposed. It records the global log tag
 * and application name, then maps the first active Spring profile onto the shared ApplicationEnv.
 */
package com.didichuxing.dps.demo;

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

/**
 * 应用程序启动入口
 */

@SpringBootApplication
@EnableConfigurationProperties
@EnableAspectJAutoProxy(exposeProxy = true)
public class Application implements EnvironmentAware {
    private static final Logger LOGGER = LoggerFactory.getLogger(Application.class);

    public static void main(String[] args) {
        // 应用程序日志初始化
        Logs.GLOBAL_LOG_TAG = "_dps_demo";
        ApplicationEnv.setApplicationName("dps-demo");
        // 启动 Spring 应用
        SpringApplication.run(Application.class, args);
    }

    @Override
    public void setEnvironment(Environment environment) {
        // Only the first active profile counts: profiles ["dev", "x"] give "dev", and no profile
        // passes "" to EnvironmentEnum.of.
        EnvironmentEnum environmentEnum = EnvironmentEnum.of(Optional.ofNullable(environment.getActiveProfiles()).filter(arr -> arr.length > 0).map(arr -> arr[0]).orElse(""));
        ApplicationEnv.setCurrent(environmentEnum);
        SimpleLogs.info(LOGGER, "======" + "当前系统运行环境[" + ApplicationEnv.current()
                + "]" + "======");
    }

}
