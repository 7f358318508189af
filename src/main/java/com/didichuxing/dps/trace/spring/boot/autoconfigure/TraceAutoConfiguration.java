/*
 * Spring Boot auto-configuration that supplies a MonitorConfig and an MVC-based TraceRegistrar
 * when the context has none. It is active unless spring.dps.trace.enabled is set to false.
 * setEnvironment binds the spring.dps.trace properties by hand into a private TraceProperties
 * instance, and both bean methods read that instance rather than the TraceProperties bean enabled
 * by the annotation.
 */
package com.didichuxing.dps.trace.spring.boot.autoconfigure;

import com.didichuxing.dps.common.trace.TraceRegistrar;
import com.didichuxing.dps.common.trace.config.DefaultMonitorConfig;
import com.didichuxing.dps.common.trace.config.MonitorConfig;
import com.didichuxing.dps.common.trace.mvc.MvcTraceRegistrar;

import java.util.Optional;

import org.springframework.beans.factory.BeanCreationException;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.bind.PropertySourcesPropertyValues;
import org.springframework.boot.bind.RelaxedDataBinder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MutablePropertySources;

@Configuration
@EnableConfigurationProperties(TraceProperties.class)
@ConditionalOnProperty(name = "spring.dps.trace.enabled", matchIfMissing = true)
public class TraceAutoConfiguration implements EnvironmentAware {

    private ConfigurableEnvironment environment;
    private TraceProperties traceProperties;

    @Override
    public void setEnvironment(Environment environment) {
        // The cast throws ClassCastException if the context supplies an Environment that is not
        // configurable. Property sources can only be reached through ConfigurableEnvironment.
        this.environment = (ConfigurableEnvironment) environment;
        TraceProperties properties = new TraceProperties();
        MutablePropertySources propertySources = this.environment.getPropertySources();
        // RelaxedDataBinder accepts relaxed key forms, so for example
        // spring.dps.trace.controller-patterns fills controllerPatterns.
        new RelaxedDataBinder(properties, TraceProperties.PREFIX)
                .bind(new PropertySourcesPropertyValues(propertySources));
        traceProperties = properties;
    }

    @Bean
    @ConditionalOnMissingBean
    public MonitorConfig getMonitorConfig() {
        // Falls back to a new DefaultMonitorConfig when traceProperties or its monitor is null.
        // orElse builds that default even when it goes unused.
        return Optional.ofNullable(traceProperties).map(TraceProperties::getMonitor).orElse(new DefaultMonitorConfig());
    }

    @Bean
    @ConditionalOnMissingBean
    public TraceRegistrar getTraceRegistar() {
        MvcTraceRegistrar registrar = new MvcTraceRegistrar();
        // traceProperties is assigned only in setEnvironment, so it is null here only if that
        // callback never ran.
        if (traceProperties == null) {
            throw new BeanCreationException("TraceRegistrar create exception, TraceProperties not available");
        }
        registrar.setControllerPatterns(traceProperties.getControllerPatterns());
        registrar.setApiPatterns(traceProperties.getApiPatterns());
        registrar.setBizPatterns(traceProperties.getBizPatterns());
        registrar.setCoreServicePatterns(traceProperties.getCoreServicePatterns());
        registrar.setDaoPatterns(traceProperties.getDaoPatterns());
        registrar.setRemoteServicePatterns(traceProperties.getRemoteServicePatterns());
        return registrar;
    }

}
