/*
 * Spring registry post-processor that adds bean definitions, before regular beans are created, for
 * the five layer monitors and for up to two tracing advisors per layer. For each layer (API, biz,
 * core service, remote service, DAO) the configured pattern array goes through PatternResolver;
 * its regexp patterns feed a MonitorAdvisor subclass and its AspectJ expression feeds a
 * MonitorAspectJAdvisor subclass, and an empty result skips that advisor. Each definition is named
 * by the fully qualified class name and added only when no definition of that name exists. The
 * pattern arrays and monitorConfig must be set before Spring calls
 * postProcessBeanDefinitionRegistry.
 */
package com.didichuxing.dps.common.trace;

import com.alibaba.fastjson.JSON;
import com.didichuxing.dps.common.support.log.SimpleLogs;
import com.didichuxing.dps.common.trace.aop.advisor.MonitorAdvisor;
import com.didichuxing.dps.common.trace.aop.advisor.MonitorAspectJAdvisor;
import com.didichuxing.dps.common.trace.config.MonitorConfig;
import com.didichuxing.dps.common.trace.monitor.ApiMonitor;
import com.didichuxing.dps.common.trace.monitor.BizMonitor;
import com.didichuxing.dps.common.trace.monitor.CoreServiceMonitor;
import com.didichuxing.dps.common.trace.monitor.DAOMonitor;
import com.didichuxing.dps.common.trace.monitor.Monitor;
import com.didichuxing.dps.common.trace.monitor.RemoteServiceMonitor;
import com.didichuxing.dps.common.trace.utils.PatternResolver;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;

/**
 * TraceInterceptor注册器
 */
public class TraceRegistrar implements BeanDefinitionRegistryPostProcessor {
    private final static Logger LOGGER = LoggerFactory.getLogger(TraceRegistrar.class);

    /**
     * Passed as the "config" property to every advisor registered here; when null the property is
     * not set at all.
     */
    protected MonitorConfig monitorConfig;

    /**
     * Raw per-layer patterns, handed unchanged to PatternResolver.of in
     * postProcessBeanDefinitionRegistry.
     */
    private String[] apiPatterns;
    private String[] bizPatterns;
    private String[] coreServicePatterns;
    private String[] daoPatterns;
    private String[] remoteServicePatterns;


    /**
     * Nothing to do at the factory stage; all work happens in postProcessBeanDefinitionRegistry.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory configurableListableBeanFactory) throws BeansException {
    }

    /**
     * Monitors are registered whatever the patterns are, so monitor beans exist even for layers
     * that get no advisor; each layer then parses its array once and feeds both results from the
     * one resolver.
     */
    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
        //registry monitor if not exists
        registerMonitorIfNotExists(registry, ApiMonitor.class);
        registerMonitorIfNotExists(registry, BizMonitor.class);
        registerMonitorIfNotExists(registry, CoreServiceMonitor.class);
        registerMonitorIfNotExists(registry, RemoteServiceMonitor.class);
        registerMonitorIfNotExists(registry, DAOMonitor.class);

        //registry interceptor if not exists

        //Api
        PatternResolver resolver = PatternResolver.of(apiPatterns).parse();
        // Either of the two registrations is skipped when its input from the resolver is empty, so
        // a layer may end up with both advisors, one, or none.
        registerTraceInterceptor(registry, ApiInterceptor.class, resolver.getRegexpPatterns());
        registerTraceAspectJInterceptor(registry, ApiAspectJInterceptor.class, resolver.getAspectjExpression());

        //Biz
        resolver = PatternResolver.of(bizPatterns).parse();
        registerTraceInterceptor(registry, BizInterceptor.class, resolver.getRegexpPatterns());
        registerTraceAspectJInterceptor(registry, BizAspectJInterceptor.class, resolver.getAspectjExpression());

        //CoreService
        resolver = PatternResolver.of(coreServicePatterns).parse();
        registerTraceInterceptor(registry, CoreServiceInterceptor.class, resolver.getRegexpPatterns());
        registerTraceAspectJInterceptor(registry, CoreServiceAspectJInterceptor.class, resolver.getAspectjExpression());

        //RemoteService
        resolver = PatternResolver.of(remoteServicePatterns).parse();
        registerTraceInterceptor(registry, RemoteServiceInterceptor.class, resolver.getRegexpPatterns());
        registerTraceAspectJInterceptor(registry, RemoteServiceAspectJInterceptor.class, resolver.getAspectjExpression());

        //DAO
        resolver = PatternResolver.of(daoPatterns).parse();
        registerTraceInterceptor(registry, DAOInterceptor.class, resolver.getRegexpPatterns());
        registerTraceAspectJInterceptor(registry, DAOAspectJInterceptor.class, resolver.getAspectjExpression());
    }

    /**
     * Looks up by the fully qualified class name only, so a monitor of this class defined under
     * another name does not stop this registration.
     */
    protected void registerMonitorIfNotExists(BeanDefinitionRegistry registry, Class<? extends Monitor> monitorClazz) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(monitorClazz);
        BeanDefinition beanDefinition = builder.getBeanDefinition();
        String beanName = monitorClazz.getName();
        if (!registry.containsBeanDefinition(beanName)) {
            registry.registerBeanDefinition(beanName, beanDefinition);
        }
    }

    protected <T extends MonitorAspectJAdvisor> void registerTraceAspectJInterceptor(BeanDefinitionRegistry registry, Class<T> interceptorClass, String expression) {
        if (StringUtils.isEmpty(expression)) {
            return;
        }
        // exclude methods annotated with @MonitorIgnore
        expression = "(" + expression + ") && !@annotation(com.didichuxing.dps.common.trace.annotation.MonitorIgnore)";

        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(interceptorClass);
        // The property names "config" and "expression" must match setters on the advisor class,
        // since Spring applies them by name when it creates the bean.
        if (monitorConfig != null) {
            builder.addPropertyValue("config", monitorConfig);
        }
        builder.addPropertyValue("expression", expression);
        BeanDefinition beanDefinition = builder.getBeanDefinition();
        String beanName = interceptorClass.getName();
        // An existing definition under this name is kept, and the expression built here is neither
        // used nor logged.
        if (!registry.containsBeanDefinition(beanName)) {
            registry.registerBeanDefinition(beanName, beanDefinition);

            SimpleLogs.info(LOGGER, "{}.expression={}", interceptorClass.getSimpleName(), expression);
        }
    }

    /**
     * Skips null or zero-length arrays; otherwise the array becomes the "patterns" property and,
     * on first registration, is logged as JSON such as ["a.*","b.*"].
     */
    protected <T extends MonitorAdvisor> void registerTraceInterceptor(BeanDefinitionRegistry registry, Class<T> interceptorClass, String[] patterns) {
        if (ArrayUtils.isEmpty(patterns)) {
            return;
        }
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(interceptorClass);
        if (monitorConfig != null) {
            builder.addPropertyValue("config", monitorConfig);
        }
        builder.addPropertyValue("patterns", patterns);
        BeanDefinition beanDefinition = builder.getBeanDefinition();
        String beanName = interceptorClass.getName();
        if (!registry.containsBeanDefinition(beanName)) {
            registry.registerBeanDefinition(beanName, beanDefinition);
            SimpleLogs.info(LOGGER, "{}.patterns={}", interceptorClass.getSimpleName(), JSON.toJSONString(patterns));
        }
    }

    public MonitorConfig getMonitorConfig() {
        return monitorConfig;
    }

    public void setMonitorConfig(MonitorConfig monitorConfig) {
        this.monitorConfig = monitorConfig;
    }

    public String[] getApiPatterns() {
        return apiPatterns;
    }

    /**
     * Varargs: setApiPatterns("x","y") stores a two-element array, and a call with no arguments
     * stores an empty one, which registers no advisors for this layer.
     */
    public void setApiPatterns(String... apiPatterns) {
        this.apiPatterns = apiPatterns;
    }

    public String[] getBizPatterns() {
        return bizPatterns;
    }

    public void setBizPatterns(String... bizPatterns) {
        this.bizPatterns = bizPatterns;
    }

    public String[] getCoreServicePatterns() {
        return coreServicePatterns;
    }

    public void setCoreServicePatterns(String... coreServicePatterns) {
        this.coreServicePatterns = coreServicePatterns;
    }

    public String[] getDaoPatterns() {
        return daoPatterns;
    }

    public void setDaoPatterns(String... daoPatterns) {
        this.daoPatterns = daoPatterns;
    }

    public String[] getRemoteServicePatterns() {
        return remoteServicePatterns;
    }

    public void setRemoteServicePatterns(String... remoteServicePatterns) {
        this.remoteServicePatterns = remoteServicePatterns;
    }
}
