/*
 * Spring post-processor that inspects each bean after initialization for a @DDMQMessageListener
 * annotation on its class. Beans without the annotation pass through untouched. An annotated bean
 * must implement DDMQMessageProcessor, or context startup fails. Otherwise the bean, its name and
 * the annotation are handed to the injected DDMQListenerManager. The original bean object is
 * returned in every non-failing case, never a wrapper.
 */
package com.didichuxing.dps.mq.ddmq.consumer.spring;

import com.didichuxing.dps.common.support.log.SimpleLogs;
import com.didichuxing.dps.mq.ddmq.consumer.DDMQMessageProcessor;
import com.didichuxing.dps.mq.ddmq.consumer.annotation.DDMQMessageListener;
import com.didichuxing.dps.mq.ddmq.consumer.core.DDMQListenerManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.env.Environment;

/**
 * bean post processor handling @DDMQMessageListener
 *
 */
public class DDMQListenerBeanPostProcessor implements BeanPostProcessor, EnvironmentAware {

    private static final Logger LOGGER = LoggerFactory.getLogger(DDMQListenerBeanPostProcessor.class);

    private Environment environment;

    @Autowired
    private DDMQListenerManager ddmqListenerManager;

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // findAnnotation also searches superclasses, interfaces and meta-annotations, so a class
        // that only inherits the annotation is still registered.
        DDMQMessageListener meta = AnnotationUtils.findAnnotation(bean.getClass(), DDMQMessageListener.class);
        if(meta == null) {
            return bean;
        }
        if(!(bean instanceof DDMQMessageProcessor)) {
            // Throwing here fails creation of this bean and so startup of the context, rather than
            // silently skipping a misdeclared listener.
            throw new BeanInitializationException("@DDMQMessageListener should implement " +
                    "com.didichuxing.dps.mq.ddmq.consumer.DDMQMessageProcessor");
        }

        SimpleLogs.info(LOGGER, "find DDMQMessageListener, beanClass[{}]", bean.getClass().getName());

        // Registration happens after initialization, so the manager receives fully initialized
        // processors in bean creation order.
        ddmqListenerManager.addListener(beanName, (DDMQMessageProcessor) bean, meta);
        return bean;
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
