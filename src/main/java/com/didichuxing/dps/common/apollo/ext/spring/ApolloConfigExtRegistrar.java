/*
 * Imported by EnableApolloConfigExtension, which also turns on EnableApolloConfig. It puts
 * ApolloConfigExtProcessor into the bean registry, keyed by that class's fully qualified name, so
 * annotated beans get namespace binding and change callbacks.
 */
package com.didichuxing.dps.common.apollo.ext.spring;

import com.weltetor.apollo.sdk.spring.utils.BeanRegistrationUtil;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;

public class ApolloConfigExtRegistrar implements ImportBeanDefinitionRegistrar {

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        // Register the ApolloConfigExtProcessor unless it is already present
        BeanRegistrationUtil.registerBeanDefinitionIfNotExists(registry,
                ApolloConfigExtProcessor.class.getName(), ApolloConfigExtProcessor.class);
    }
}
