/*
 * Wires MyBatis to the MySQL data source. It scans the dao package for mapper interfaces and
 * builds the "mysqlSessionFactory" from Boot's MyBatis properties, any interceptor beans and the
 * XML mapping files. It also exposes a transaction manager over that same data source.
 */
package com.didichuxing.dps.monitor.starter.configuration;

import com.didichuxing.dps.common.mybatis.spring.SqlSessionFactoryBuilder;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.annotation.MapperScan;
import org.mybatis.spring.boot.autoconfigure.MybatisProperties;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

@Configuration
@MapperScan({"com.didichuxing.dps.monitor.service.dao"})
public class MyBatisConfigure {

    private final PathMatchingResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();

    // This is injected by bean name, so it gets the "mysqlDatasource" bean even though other
    // DataSource beans exist.
    @Resource(name = "mysqlDatasource")
    private DataSource mysqlDataSource;

    @Autowired
    private MybatisProperties mybatisProperties;

    @Autowired
    private ResourceLoader resourceLoader;

    // The provider is passed to the builder unresolved, so startup does not require an Interceptor
    // array bean to exist.
    @Autowired
    private ObjectProvider<Interceptor[]> interceptorsProvider;

    @Bean(name = "mysqlSessionFactory")
    public SqlSessionFactory mysqlSessionFactory() throws Exception {
        // The classpath*: prefix searches every classpath root, including jars, and ** matches
        // mapping XML files in any subdirectory.
        return SqlSessionFactoryBuilder.start(mybatisProperties, mysqlDataSource, resourceLoader)
                .interceptors(interceptorsProvider)
                .addMapperLocation("classpath*:spring/mybatis/mapping/**/*.xml")
                .build();
    }

    // "transactionManager" is the default name @Transactional looks up. Because it uses the same
    // data source, transactions cover the session factory's connections.
    @Bean(name = "transactionManager")
    public DataSourceTransactionManager transactionManager() {
        return new DataSourceTransactionManager(mysqlDataSource);
    }
}
