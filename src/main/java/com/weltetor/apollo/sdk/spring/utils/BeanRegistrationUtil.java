package com.weltetor.apollo.sdk.spring.utils;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;

public class BeanRegistrationUtil {

    /**
     * Registers beanClass under beanName unless that name is already taken; returns whether it
     * registered.
     */
    public static boolean registerBeanDefinitionIfNotExists(BeanDefinitionRegistry registry, String beanName,
                                                            Class<?> beanClass) {
        if (registry.containsBeanDefinition(beanName)) {
            return false;
        }
        registry.registerBeanDefinition(beanName, new RootBeanDefinition(beanClass));
        return true;
    }
}
