/*
 * Links Spring beans to Apollo configuration. While each bean initializes, it checks for
 * ApolloBean, gathers the namespaces declared on the class, resolves one for the active profiles
 * and registers the bean with ApolloExtManager. Once the bean factory is ready, a single Apollo
 * callback is installed that forwards each namespace and config name change to
 * ApolloExtManager.notifyConfigChange.
 */
package com.didichuxing.dps.common.apollo.ext.spring;

import com.alibaba.fastjson.JSON;
import com.didichuxing.dps.common.apollo.ext.core.ApolloExtManager;
import com.didichuxing.dps.common.apollo.ext.core.NamespaceManager;
import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloBean;
import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloNamespace;
import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloNamespaces;
import com.didichuxing.dps.common.support.log.SimpleLogs;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.google.common.collect.Lists;
import com.weltetor.apollo.sdk.Apollo;
import com.weltetor.apollo.sdk.callback.ConfigChangeCallback;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.env.Environment;

public class ApolloConfigExtProcessor implements BeanFactoryPostProcessor, BeanPostProcessor, EnvironmentAware {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApolloConfigExtProcessor.class);
    private static final ServiceId SERVICE_ID = ApolloExtManager.SERVICE_ID;
    private Environment environment;

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {

        // The target class is used so that annotations are still found when the bean is an AOP
        // proxy.
        Class<?> beanClass = AopUtils.getTargetClass(bean);

        ApolloBean apolloBeanMeta = AnnotationUtils.findAnnotation(beanClass, ApolloBean.class);
        if (apolloBeanMeta == null) {
            return bean;
        }

        // Candidates are gathered in this order: the ApolloNamespaces container, a lone
        // ApolloNamespace, then ApolloBean.namepaces; the list, the active profiles and the bean
        // name all go to NamespaceManager.calNamespace.
        List<ApolloNamespace> namespaceList = Lists.newArrayList();

        // 所有的namespace
        ApolloNamespaces apolloNamespacesMeta = AnnotationUtils.findAnnotation(beanClass, ApolloNamespaces.class);
        if (apolloNamespacesMeta != null && ArrayUtils.isNotEmpty(apolloNamespacesMeta.value())) {
            namespaceList.addAll(Arrays.asList(apolloNamespacesMeta.value()));
        }

        // 单namespace
        ApolloNamespace apolloNamespaceMeta = AnnotationUtils.findAnnotation(beanClass, ApolloNamespace.class);
        // ApolloNamespace is repeatable, so two or more on one class are stored inside
        // ApolloNamespaces, while a single one stays a plain ApolloNamespace; that is why both
        // lookups are needed.
        if (apolloNamespaceMeta != null) {
            namespaceList.add(apolloNamespaceMeta);
        }
        if (ArrayUtils.isNotEmpty(apolloBeanMeta.namepaces())) {
            namespaceList.addAll(Arrays.asList(apolloBeanMeta.namepaces()));
        }

        String namespace = NamespaceManager.calNamespace(environment.getActiveProfiles(), namespaceList, beanName);
        // A null result means no candidate fits the active profiles; the bean is then left
        // unregistered and its ApolloBean annotation is logged as JSON.
        if (namespace == null) {
            SimpleLogs.error(LOGGER, SERVICE_ID, "match no namespace[{}]", JSON.toJSONString(apolloBeanMeta));
            return bean;
        }

        // Registers the unwrapped class together with the bean as received, which may be a proxy;
        // the same instance is returned, so nothing is wrapped or replaced.
        ApolloExtManager.registerApolloBean(beanClass, bean, namespace, apolloBeanMeta.configName());
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    /**
     * Runs once, before ordinary beans are created, and adds one callback to the Apollo SDK for
     * the whole application.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        Apollo.addConfigCallback(new ConfigChangeCallback() {
            @Override
            public void callback(String namespace, String configName) {
                // Exceptions from the change notification are caught and logged here, so they do
                // not propagate out of the SDK's callback.
                try {
                    SimpleLogs.info(LOGGER, SERVICE_ID, "config change, namespace[{}], configName[{}]", namespace, configName);
                    ApolloExtManager.notifyConfigChange(namespace, configName);
                } catch (Exception ex) {
                    SimpleLogs.error(ex, LOGGER, SERVICE_ID, "notifyConfigChange exception, namespace[{}], configName[{}]", namespace, configName);
                }
            }
        });
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
