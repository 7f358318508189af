/*
 * Spring Boot binds the spring.datasource.spark.jdbc.* keys (url, username, password, driver) into
 * this component through its setters, and other beans read the connection settings through the
 * getters. A key that is not set leaves its field null.
 */
package com.didichuxing.dps.monitor.starter.configuration.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * spark datasource 连接配置
 */
@Component
@ConfigurationProperties(prefix = "spring.datasource.spark.jdbc")
public class SparkJdbcProperties {

    private String url;
    private String username;
    private String password;
    private String driver;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }
}
