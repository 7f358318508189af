/*
 * Assembles a MyBatis SqlSessionFactory for one DataSource through SqlSessionFactoryBean, taking
 * its settings from MybatisProperties. Callers chain start, optionally interceptors and
 * addMapperLocation, then build. build copies the settings onto a new bean, merges the
 * property-defined mapper XML with the added location patterns, and asks the bean for its factory.
 */
package com.didichuxing.dps.common.mybatis.spring;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.boot.autoconfigure.MybatisProperties;
import org.mybatis.spring.boot.autoconfigure.SpringBootVFS;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Builds a SqlSessionFactory for one DataSource from Spring Boot's mybatis.* settings, the
 * interceptor beans and mapper locations added in code.
 */
public class SqlSessionFactoryBuilder {

    private final MybatisProperties properties;
    private final DataSource dataSource;
    private final ResourcePatternResolver resourceResolver;
    private Interceptor[] interceptors;
    private final List<String> mapperLocations = new ArrayList<>();

    private SqlSessionFactoryBuilder(MybatisProperties properties, DataSource dataSource, ResourceLoader resourceLoader) {
        this.properties = properties;
        this.dataSource = dataSource;
        // Accepts patterns such as classpath*: with wildcards, resolved through the given loader.
        this.resourceResolver = new PathMatchingResourcePatternResolver(resourceLoader);
    }

    public static SqlSessionFactoryBuilder start(MybatisProperties properties, DataSource dataSource, ResourceLoader resourceLoader) {
        return new SqlSessionFactoryBuilder(properties, dataSource, resourceLoader);
    }

    public SqlSessionFactoryBuilder interceptors(ObjectProvider<Interceptor[]> interceptorsProvider) {
        // A null provider or an absent bean leaves interceptors null, and then no plugins are
        // registered. A second call replaces the earlier array.
        this.interceptors = interceptorsProvider == null ? null : interceptorsProvider.getIfAvailable();
        return this;
    }

    /**
     * A mapper XML location pattern, read besides mybatis.mapper-locations.
     */
    public SqlSessionFactoryBuilder addMapperLocation(String mapperLocation) {
        this.mapperLocations.add(mapperLocation);
        return this;
    }

    public SqlSessionFactory build() throws Exception {
        SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
        factory.setDataSource(dataSource);
        // SpringBootVFS lets MyBatis scan alias and handler packages inside a Spring Boot
        // executable jar.
        factory.setVfs(SpringBootVFS.class);
        if (StringUtils.hasText(properties.getConfigLocation())) {
            factory.setConfigLocation(resourceResolver.getResource(properties.getConfigLocation()));
        }
        // Set even when null. SqlSessionFactoryBean rejects a config location and a Configuration
        // object given together.
        factory.setConfiguration(properties.getConfiguration());
        if (properties.getConfigurationProperties() != null) {
            factory.setConfigurationProperties(properties.getConfigurationProperties());
        }
        if (!ObjectUtils.isEmpty(interceptors)) {
            factory.setPlugins(interceptors);
        }
        if (StringUtils.hasLength(properties.getTypeAliasesPackage())) {
            factory.setTypeAliasesPackage(properties.getTypeAliasesPackage());
        }
        if (StringUtils.hasLength(properties.getTypeHandlersPackage())) {
            factory.setTypeHandlersPackage(properties.getTypeHandlersPackage());
        }
        // Property locations come first, then each added pattern in the order added. A file
        // matched by two patterns is listed twice.
        List<Resource> resources = new ArrayList<>(Arrays.asList(properties.resolveMapperLocations()));
        for (String mapperLocation : mapperLocations) {
            resources.addAll(Arrays.asList(resourceResolver.getResources(mapperLocation)));
        }
        // With no mapper files, the bean's mapper locations stay unset.
        if (!resources.isEmpty()) {
            factory.setMapperLocations(resources.toArray(new Resource[0]));
        }
        // getObject parses the config and mapper XML on its first call, so malformed XML surfaces
        // here as an exception.
        return factory.getObject();
    }
}
