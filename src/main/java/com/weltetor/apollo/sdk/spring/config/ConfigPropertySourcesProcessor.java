/*
 * Initialises the Apollo client and copies the fetched configuration into the Spring Environment
 * during bean factory post-processing, ordered at the highest precedence. Namespace/config pairs
 * registered through the static addNamespaceConfig must be in place before postProcessBeanFactory
 * runs. Each pair is fetched with Apollo.getAllConfs and, when valid, wrapped in a
 * ConfigPropertySource named "namespace/config". All of these go into one composite source.
 * setEnvironment must run before processing, because the environment field is used without a null
 * check.
 */
package com.weltetor.apollo.sdk.spring.config;

import com.weltetor.apollo.sdk.Apollo;
import com.weltetor.apollo.sdk.Constants;
import com.weltetor.apollo.sdk.common.ConvertUtils;
import com.weltetor.apollo.sdk.common.SystemHelper;
import com.weltetor.apollo.sdk.model.api.MultiConfResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;
import org.springframework.core.env.CompositePropertySource;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.PropertySource;
import org.springframework.stereotype.Component;

@Component
public class ConfigPropertySourcesProcessor implements BeanFactoryPostProcessor, PriorityOrdered, EnvironmentAware {

    private static final Logger logger = LoggerFactory.getLogger(ConfigPropertySourcesProcessor.class);

    private String storePath;

    private ConfigurableEnvironment environment;

    public ConfigPropertySourcesProcessor() {

    }

    public ConfigPropertySourcesProcessor(String storePath) {
        this.storePath = storePath;
    }

    /**
     * Static registry shared by every instance, mapping a namespace to the config names requested
     * in it. Registering the same name twice in a namespace keeps only one entry, because the
     * names are held in a set.
     */
    private static final Map<String, Set<String>> NAMESPACE_CONFIGS = new HashMap<>();

    public static boolean addNamespaceConfig(String namespace, String config) {
        if (NAMESPACE_CONFIGS.containsKey(namespace)) {
            NAMESPACE_CONFIGS.get(namespace).add(config);
        } else {
            Set<String> configs = new HashSet<String>();
            configs.add(config);
            NAMESPACE_CONFIGS.put(namespace, configs);
        }
        return true;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        try {
            // When a source with the center name is already present, processing returns at once. A
            // second instance or a repeated call then neither re-initialises Apollo nor adds
            // another composite.
            if (environment.getPropertySources().contains(Constants.CENTER_PROPERTY_SOURCE_NAME)) {
                return;
            }
            CompositePropertySource composite = new CompositePropertySource(Constants.CENTER_PROPERTY_SOURCE_NAME);
            // Without a store path the client initialises itself through autoInit; otherwise the
            // given path and this host's name are passed in.
            if (this.storePath == null) {
                Apollo.autoInit();
            } else {
                Apollo.init(this.storePath, SystemHelper.getHostName());
            }
            Apollo.initConfigCallback();

            for (String ns : NAMESPACE_CONFIGS.keySet()) {
                Set<String> configs = NAMESPACE_CONFIGS.get(ns);
                for (String config : configs) {
                    MultiConfResult confResult = Apollo.getAllConfs(ns, config);
                    logger.info("Get multi-configs from path : {} \n namespace: {}, config : {} , result : {}", this.storePath, ns, config, ConvertUtils.toString(confResult.values()));
                    // Invalid results are still logged above but are left out of the composite.
                    if (confResult.valid()) {
                        composite.addPropertySource(new ConfigPropertySource(getSourceName(ns, config), confResult));
                    }
                }
            }
            // addFirst puts these values ahead of every property source already registered, so
            // they win on duplicate keys.
            environment.getPropertySources().addFirst(composite);

        } catch (Exception e) {
            // With namespace/config pairs registered, placeholders rest on the composite, so the
            // start stops. Without any, the failure is only logged and lookups give defaults.
            if (!NAMESPACE_CONFIGS.isEmpty()) {
                throw new BeanInitializationException("Apollo init fail", e);
            }
            logger.error("Apollo init fail due to exception:  {}", e);
        }
    }

    private String getSourceName(String ns, String conf) {
        return ns + "/" + conf;
    }

    @Override
    public void setEnvironment(Environment environment) {
        // The cast expects the context to supply a ConfigurableEnvironment; any other Environment
        // fails here with a ClassCastException.
        this.environment = (ConfigurableEnvironment) environment;
    }

    @Override
    public int getOrder() {
        return Ordered.HIGHEST_PRECEDENCE;
    }
}
