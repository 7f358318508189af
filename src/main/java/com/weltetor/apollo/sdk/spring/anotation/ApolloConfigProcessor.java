/*
 * Injects Apollo configuration results into bean fields marked with ApolloConfig and refreshes
 * them when the configuration changes. During bean factory post-processing, which Spring runs
 * before beans are created, it initialises Apollo and registers one change callback. As each bean
 * is then created, its declared fields are scanned, filled from Apollo.getConf or
 * Apollo.getAllConfs, and recorded in a multimap keyed by namespace and config. On each change
 * notice the callback looks up that multimap, re-reads the configuration and re-injects every
 * recorded field, so the multimap is the state the two phases share.
 */
package com.weltetor.apollo.sdk.spring.anotation;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.weltetor.apollo.sdk.Apollo;
import com.weltetor.apollo.sdk.callback.ConfigChangeCallback;
import com.weltetor.apollo.sdk.common.SystemHelper;
import com.weltetor.apollo.sdk.model.api.ConfResult;
import com.weltetor.apollo.sdk.model.api.MultiConfResult;
import com.weltetor.apollo.sdk.spring.property.ApolloConfigValue;

import java.lang.reflect.Field;
import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.PriorityOrdered;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

@Component
public class ApolloConfigProcessor implements BeanPostProcessor, BeanFactoryPostProcessor, PriorityOrdered {

    private static final Logger logger = LoggerFactory.getLogger(ApolloConfigProcessor.class);

    /**
     * Null when the no-argument constructor is used, which makes postProcessBeanFactory call
     * Apollo.autoInit instead of Apollo.init with this path; otherwise it is also echoed in the
     * injection log lines.
     */
    private String storePath;

    /**
     * Registrations from bean scanning, keyed as "namespace/config"; a linked-list multimap keeps
     * duplicate keys and insertion order, so several fields bound to the same pair are all
     * refreshed, in the order they were found.
     */
    private final Multimap<String, ApolloConfigValue> monitor = LinkedListMultimap.create();

    public ApolloConfigProcessor() {
    }

    public ApolloConfigProcessor(String path) {
        this.storePath = path;
    }

    /**
     * Scans only fields declared on the bean's own class, not inherited ones; any exception is
     * logged rather than rethrown, so bean creation goes on, but a failure on one field skips the
     * remaining fields of that bean.
     */
    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        Class clazz = bean.getClass();
        try {
            Field[] declaredFields = clazz.getDeclaredFields();
            processFields(bean, declaredFields);
        } catch (Exception e) {
            logger.error("Process Apollo config bean exception: ", e);
        }
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }


    private void processFields(Object bean, Field[] declaredFields) throws Exception {
        // This is the class name, not the Spring bean name the post-processor receives.
        String beanName = bean.getClass().getName();
        for (Field field : declaredFields) {
            ApolloConfig annotation = AnnotationUtils.getAnnotation(field, ApolloConfig.class);
            if (annotation == null) {
                continue;
            }
            String namespace = annotation.namespace();
            String config = annotation.config();
            String key = annotation.key();

            ApolloConfigValue apolloConfValue;

            // A blank key, including the empty default, injects a MultiConfResult for the whole
            // config; otherwise the field gets the ConfResult of that one key. If the field's
            // declared type cannot hold the result, setField throws and the scan of this bean
            // ends.
            if (StringUtils.isBlank(key)) {
                // multi-conf
                MultiConfResult multiConfResult = Apollo.getAllConfs(namespace, config);
                logger.info("Get multi-conf from path : {} \n namespace: {}, config : {} , result : {}", storePath, namespace, config, multiConfResult.values());

                ReflectionUtils.makeAccessible(field);
                ReflectionUtils.setField(field, bean, multiConfResult);

                apolloConfValue = new ApolloConfigValue(namespace, config, bean, beanName, field);
            } else {
                // single-conf
                ConfResult confResult = Apollo.getConf(namespace, config, key);
                logger.info("Get single conf from path : {} \n namespace: {}, config : {} , key :{}, result : {}", storePath, namespace, config, key, confResult.value());

                ReflectionUtils.makeAccessible(field);
                ReflectionUtils.setField(field, bean, confResult);

                apolloConfValue = new ApolloConfigValue(namespace, config, key, bean, beanName, field);
            }

            // Added only after the field was set, so a field whose injection threw is never
            // refreshed later.
            monitor.put(getMonitorKey(namespace, config), apolloConfValue);
        }
    }


    /**
     * Namespace "app" and config "db" give "app/db"; the callback must rebuild exactly this key
     * after stripping the "conf/" prefix from the notice.
     */
    private String getMonitorKey(String namespace, String config) {
        return namespace + "/" + config;
    }

    @Override
    public int getOrder() {
        // Integer.MAX_VALUE is the lowest precedence among PriorityOrdered processors, so this one
        // runs after the others in that group.
        return Integer.MAX_VALUE;
    }


    /**
     * Init failures are only logged, and the change callback below is still registered even when
     * init threw.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory configurableListableBeanFactory) throws BeansException {
        try {
            if (this.storePath == null) {
                Apollo.autoInit();
            } else {
                Apollo.init(this.storePath, SystemHelper.getHostName());
            }

            Apollo.initConfigCallback();
        } catch (Exception e) {
            logger.error("Apollo init fail due to exception:  {}", e);
        }


        Apollo.addConfigCallback(new ConfigChangeCallback() {
            @Override
            public void callback(String namespace, String conf) {
                // Notices are expected as "conf/<namespace>"; a namespace without that prefix is
                // ignored, as is every notice that arrives before any field has been registered.
                if (monitor.isEmpty() || !isConfNamespace(namespace)) {
                    return;
                }
                namespace = getSpace(namespace);

                // getSpace has just reduced "conf/app" to "app", so with conf "db" this looks up
                // "app/db", the same key processFields stored.
                Collection<ApolloConfigValue> apolloConfigValues = monitor.get(getMonitorKey(namespace, conf));
                if (CollectionUtils.isEmpty(apolloConfigValues)) {
                    return;
                }

                for (ApolloConfigValue apolloConfigValue : apolloConfigValues) {
                    String newVersion;
                    boolean isValid;
                    Object newConfResult;

                    // The kind of result re-read follows how the field was registered: a blank key
                    // means the whole config.
                    if (StringUtils.isBlank(apolloConfigValue.getKey())) {
                        // multi-conf
                        MultiConfResult multiConfResult = Apollo.getAllConfs(namespace, conf);
                        newVersion = multiConfResult.getVersion();
                        isValid = multiConfResult.valid();
                        newConfResult = multiConfResult;
                    } else {
                        // single-conf
                        ConfResult confResult = Apollo.getConf(namespace, conf, apolloConfigValue.getKey());
                        newVersion = confResult.getVersion();
                        isValid = confResult.valid();
                        newConfResult = confResult;
                    }

                    // Catching Throwable for each value keeps one failing field from stopping the
                    // refresh of the others in this notice.
                    try {
                        // Requires the declared type to equal the result's runtime class exactly;
                        // a field declared as Object is filled at startup but never refreshed
                        // here, since Object differs from MultiConfResult.
                        if (apolloConfigValue.getField().getType() != newConfResult.getClass()) {
                            continue;
                        }
                        apolloConfigValue.updateField(newConfResult);
                        logger.info("Auto update apollo conf changed successfully, valid: {} new version: {}, {}",
                                isValid, newVersion, apolloConfigValue.toString());
                    } catch (Throwable ex) {
                        logger.error("Auto update apollo conf value changed value failed, {}", apolloConfigValue.toString(), ex);
                    }
                }

            }
        });
    }

    private boolean isConfNamespace(String namespace) {
        return StringUtils.startsWith(namespace, "conf/");
    }

    private String getSpace(String namespace) {
        if (isConfNamespace(namespace)) {
            // For "conf/app/extra" the split gives ["conf", "app", "extra"] and only "app" is
            // kept.
            return namespace.split("/")[1];
        }
        return namespace;
    }
}
