/*
 * Registers a DDMQProducer bean definition when Spring processes a configuration class whose
 * imports include this registrar. The annotation on that class and its other metadata are not
 * read.
 */
package com.didichuxing.dps.mq.ddmq.producer.spring;

import com.didichuxing.dps.mq.ddmq.common.utils.BeanDefinitionRegistryUtils;
import com.didichuxing.dps.mq.ddmq.producer.DDMQProducer;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;

/**
 * 注入DDMQProducer
 */
public class DDMQProducerRegistrar implements ImportBeanDefinitionRegistrar {

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        // The bean name is the fully qualified class name, so every import of this registrar
        // targets that same single name.
        BeanDefinitionRegistryUtils
                .registerBeanDefinitionIfNotExists(registry, DDMQProducer.class.getName(), DDMQProducer.class);
    }

}
