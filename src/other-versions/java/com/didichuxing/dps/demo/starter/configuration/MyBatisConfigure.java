/*
 * Builds the MyBatis session factory for the MySQL data source: mapper interfaces under the dao
 * package are scanned, and the factory gets the injected data source, mapper XML found on the
 * classpath and the type-alias package from Spring Boot's MyBatis properties.
 */
package com.didichuxing.dps.demo.starter.configuration;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.annotation.MapperScan;
import org.mybatis.spring.boot.autoconfigure.MybatisProperties;
import org.mybatis.spring.boot.autoconfigure.SpringBootVFS;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.StringUtils;

/**
 * MyBatis配置
 */
@Configuration
@MapperScan("com.didichuxing.dps.demo.service.dao")
public class MyBatisConfigure {

    /**
     * The classpath*: prefix makes this resolver search every classpath root, so mapper XML inside
     * jars is found too.
     */
    private final PathMatchingResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();

    /**
     * Injected by bean name, so this bean is picked even when other DataSource beans exist.
     */
    @Resource(name = "mysqlDatasource")
    private DataSource mysqlDataSource;

    @Autowired
    private MybatisProperties mybatisProperties;

    /**
     * 基于mysqlDatasource声明SqlSessionFactory。
     */
    @Bean(name = "mysqlSqlSessionFactory")
    public SqlSessionFactoryBean mysqlSqlSessionFactory() throws Exception {
        SqlSessionFactoryBean sqlSessionFactoryBean = new SqlSessionFactoryBean();
        sqlSessionFactoryBean.setDataSource(mysqlDataSource);
        // SpringBootVFS lets MyBatis scan packages inside a Spring Boot executable jar.
        sqlSessionFactoryBean.setVfs(SpringBootVFS.class);
        sqlSessionFactoryBean.setMapperLocations(resourcePatternResolver.getResources("classpath*:spring/mybatis/mapping/**/*.xml"));

        // 读取SpringBoot默认的Mybatis的配置。
        if (StringUtils.hasLength(this.mybatisProperties.getTypeAliasesPackage())) {
            // Reached only for a non-empty string; null or empty leaves aliases unset.
            sqlSessionFactoryBean.setTypeAliasesPackage(this.mybatisProperties.getTypeAliasesPackage());
        }
        return sqlSessionFactoryBean;
    }

}
