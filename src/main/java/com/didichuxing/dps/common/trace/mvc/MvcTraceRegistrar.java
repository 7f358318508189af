/*
 * Adds a controller trace interceptor during Spring bean definition registration: the parent's
 * registrations run first, then ControllerInterceptor is registered against the configured
 * controller patterns.
 */
package com.didichuxing.dps.common.trace.mvc;

import com.didichuxing.dps.common.trace.TraceRegistrar;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;

public class MvcTraceRegistrar extends TraceRegistrar {

    private String[] controllerPatterns;

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
        super.postProcessBeanDefinitionRegistry(registry);
        // controllerPatterns must be set before the registry is post-processed; if it was never
        // set, null is passed here.
        registerTraceInterceptor(registry, ControllerInterceptor.class ,controllerPatterns);
    }

    public String[] getControllerPatterns() {
        return controllerPatterns;
    }

    public void setControllerPatterns(String... controllerPatterns) {
        this.controllerPatterns = controllerPatterns;
    }
}
