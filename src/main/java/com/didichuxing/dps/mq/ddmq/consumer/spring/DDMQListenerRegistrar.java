/*
 * When imported by a configuration class, registers bean definitions for the listener
 * post-processor, the listener manager and the consumer starter. Each is named by its fully
 * qualified class name and goes through registerBeanDefinitionIfNotExists, so a definition already
 * under that name is left as it is.
 */
package com.didichuxing.dps.mq.ddmq.consumer.spring;

import com.didichuxing.dps.mq.ddmq.common.utils.BeanDefinitionRegistryUtils;
import com.didichuxing.dps.mq.ddmq.consumer.core.DDMQListenerManager;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;

public class DDMQListenerRegistrar implements ImportBeanDefinitionRegistrar {

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        // The post-processor needs the manager injected through @Autowired, which is why both
        // definitions are registered together.
        BeanDefinitionRegistryUtils.registerBeanDefinitionIfNotExists(registry,
                DDMQListenerBeanPostProcessor.class.getName(), DDMQListenerBeanPostProcessor.class);
        BeanDefinitionRegistryUtils.registerBeanDefinitionIfNotExists(registry,
                DDMQListenerManager.class.getName(), DDMQListenerManager.class);
        BeanDefinitionRegistryUtils.registerBeanDefinitionIfNotExists(registry,
                DDMQConsumerStarter.class.getName(), DDMQConsumerStarter.class);
    }
}
