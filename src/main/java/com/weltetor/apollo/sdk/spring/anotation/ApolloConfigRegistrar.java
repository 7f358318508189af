/*
 * Runs when a configuration class carries EnableApolloConfig. It records that annotation's
 * namespace and config pair with ConfigPropertySourcesProcessor, then registers four
 * infrastructure beans through BeanRegistrationUtil so that property placeholders, property
 * sources, ApolloConfig field injection and the SpringValueProcessor are all available.
 */
package com.weltetor.apollo.sdk.spring.anotation;

import com.weltetor.apollo.sdk.spring.config.ConfigPropertySourcesProcessor;
import com.weltetor.apollo.sdk.spring.utils.BeanRegistrationUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;

public class ApolloConfigRegistrar implements ImportBeanDefinitionRegistrar {
    
    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {

        // The attributes come from EnableApolloConfig on the importing class; its key attribute is
        // not read here.
        AnnotationAttributes attributes = AnnotationAttributes.fromMap(importingClassMetadata.getAnnotationAttributes(EnableApolloConfig.class.getName()));

        String namespace = attributes.getString("namespace");
        String config = attributes.getString("config");

        // Both values must be non-blank; with the empty defaults nothing is recorded, yet the
        // beans below are still registered.
        if (StringUtils.isNotBlank(namespace) && StringUtils.isNotBlank(config)) {
            ConfigPropertySourcesProcessor.addNamespaceConfig(namespace, config);
        }

        // Each definition is named by its fully qualified class name and passed to
        // registerBeanDefinitionIfNotExists.
        BeanRegistrationUtil.registerBeanDefinitionIfNotExists(registry,
                PropertySourcesPlaceholderConfigurer.class.getName(),
                PropertySourcesPlaceholderConfigurer.class);

        BeanRegistrationUtil.registerBeanDefinitionIfNotExists(registry,
                ConfigPropertySourcesProcessor.class.getName(),
                ConfigPropertySourcesProcessor.class);

        BeanRegistrationUtil.registerBeanDefinitionIfNotExists(registry,
                    ApolloConfigProcessor.class.getName(),
                    ApolloConfigProcessor.class);

        BeanRegistrationUtil.registerBeanDefinitionIfNotExists(registry,
                SpringValueProcessor.class.getName(),
                SpringValueProcessor.class);

    }
}
