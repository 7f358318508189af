package com.didichuxing.dps.mq.ddmq.common.utils;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;

public class BeanDefinitionRegistryUtils {

    /**
     * Registers beanClass under beanName unless a definition of that name exists, so importing an
     * Enable annotation twice keeps one bean.
     */
    public static void registerBeanDefinitionIfNotExists(BeanDefinitionRegistry registry, String beanName,
                                                         Class<?> beanClass) {
        if (registry.containsBeanDefinition(beanName)) {
            return;
        }
        registry.registerBeanDefinition(beanName, new RootBeanDefinition(beanClass));
    }
}
