/*
 * Defines two data sources: a MySQL one and a c3p0 pool for Spark JDBC, built from
 * SparkJdbcProperties. The MySQL one is marked primary, so any DataSource injected without a name
 * resolves to it.
 */
package com.didichuxing.dps.demo.starter.configuration.datasource;

import com.didichuxing.dps.demo.starter.configuration.properties.SparkJdbcProperties;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import javax.sql.DataSource;

import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.jdbc.DataSourceBuilder;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * 配置多数据源
 *
 *
 */
@Configuration
public class DataSourceRegistrar {
    /**
     * The connection settings of the built data source are bound after creation from the
     * properties under spring.datasource.mysql.jdbc.
     */
    @Bean(name = "mysqlDatasource")
    @Primary
    @ConfigurationProperties(prefix = "spring.datasource.mysql.jdbc")
    public DataSource mysqlDatasource() {
        return DataSourceBuilder.create().build();
    }

    @Bean(name = "sparkDataSource")
    public ComboPooledDataSource sparkDatasource(@Autowired SparkJdbcProperties sparkJdbcConfig) {
        try {
            ComboPooledDataSource comboPooledDataSource = new ComboPooledDataSource();
            comboPooledDataSource.setJdbcUrl(sparkJdbcConfig.getUrl());
            comboPooledDataSource.setUser(sparkJdbcConfig.getUsername());
            comboPooledDataSource.setPassword(sparkJdbcConfig.getPassword());
            comboPooledDataSource.setDriverClass(sparkJdbcConfig.getDriver());
            // The pool opens 2 connections at startup, never drops below 2, and grows one
            // connection at a time up to 20.
            comboPooledDataSource.setInitialPoolSize(2);
            comboPooledDataSource.setMinPoolSize(2);
            comboPooledDataSource.setMaxPoolSize(20);
            comboPooledDataSource.setAcquireIncrement(1);
            // Each connection is tested when it is returned to the pool, and a maximum of 0 turns
            // statement caching off.
            comboPooledDataSource.setTestConnectionOnCheckin(true);
            comboPooledDataSource.setMaxStatements(0);
            // Connections that stay idle for 30 seconds are discarded, and three helper threads
            // run the pool's background work.
            comboPooledDataSource.setMaxIdleTime(30);
            comboPooledDataSource.setNumHelperThreads(3);
            return comboPooledDataSource;
        } catch (Exception ex) {
            // Any failure while setting up the pool, such as a driver class that cannot be loaded,
            // is reported as a failure to create the sparkDataSource bean.
            throw new BeanCreationException("sparkDataSource", ex);
        }
    }
}
