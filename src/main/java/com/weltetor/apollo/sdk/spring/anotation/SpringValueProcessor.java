/*
 * Refreshes Spring @Value fields when the Apollo config behind them changes. During bean creation,
 * each bean's own fields are scanned, and those whose @Value is a single ${key} placeholder are
 * kept. For each, the Apollo config source in the environment that supplies the key is found, and
 * the field is recorded under namespace/config. postProcessBeanFactory takes the bean factory's
 * TypeConverter and registers a change callback. On a change, the callback reloads that config and
 * writes the new value, converted to the field's type, into each recorded field whose key is
 * present. The environment must be set before beans are scanned, or no field is recorded.
 */
package com.weltetor.apollo.sdk.spring.anotation;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.weltetor.apollo.sdk.Apollo;
import com.weltetor.apollo.sdk.Constants;
import com.weltetor.apollo.sdk.callback.ConfigChangeCallback;
import com.weltetor.apollo.sdk.model.api.MultiConfResult;
import com.weltetor.apollo.sdk.spring.config.ConfigPropertySource;
import com.weltetor.apollo.sdk.spring.property.ApolloConfigValue;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.TypeConverter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.CompositePropertySource;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.PropertySource;

/**
 * Keeps @Value("${key}") fields in step with the Apollo configs that ConfigPropertySourcesProcessor
 * put into the environment: when such a config changes, each field fed from it gets the new value,
 * converted to the field's type.
 */
public class SpringValueProcessor implements BeanPostProcessor, BeanFactoryPostProcessor, EnvironmentAware {

    private static final Logger logger = LoggerFactory.getLogger(SpringValueProcessor.class);

    // "${key}" or "${key:default}" as the whole value
    private static final Pattern PLACEHOLDER = Pattern.compile("^\\$\\{([^:}]+)(:[^}]*)?}$");

    /**
     * Keyed by "namespace/config" of the property source that answered the field's key.
     */
    private final Multimap<String, ApolloConfigValue> monitor = LinkedListMultimap.create();

    /**
     * Set by setEnvironment and null until then; findSource treats null as having no Apollo
     * source.
     */
    private ConfigurableEnvironment environment;

    /**
     * Taken in postProcessBeanFactory and used later by the change callback to turn raw config
     * values into each field's type.
     */
    private TypeConverter typeConverter;

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        // Only fields declared on the bean's own class are seen; inherited fields and @Value on
        // setters or constructors are not tracked.
        for (Field field : bean.getClass().getDeclaredFields()) {
            Value value = field.getAnnotation(Value.class);
            Matcher matcher = value == null ? null : PLACEHOLDER.matcher(value.value());
            // Values that are not one whole placeholder, such as "prefix-${key}" or a literal, are
            // skipped. "${timeout:30}" matches with the key timeout.
            if (matcher == null || !matcher.matches()) {
                continue;
            }
            String key = matcher.group(1).trim();
            MultiConfResult source = findSource(key);
            // A key that no Apollo config source supplies, for example one from application
            // properties, is not tracked.
            if (source != null) {
                String namespace = source.getNamespace();
                String config = source.getConfigName();
                // Several fields, even on different beans, may depend on one config; the linked
                // multimap keeps them in the order they were registered.
                monitor.put(namespace + "/" + config, new ApolloConfigValue(namespace, config, key, bean, beanName, field));
            }
        }
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    /**
     * The config whose property source answers the key first, as the environment resolves it.
     */
    private MultiConfResult findSource(String key) {
        PropertySource<?> center = environment == null ? null
                : environment.getPropertySources().get(Constants.CENTER_PROPERTY_SOURCE_NAME);
        // Without a composite source under the center name, there is no Apollo config to track.
        if (!(center instanceof CompositePropertySource)) {
            return null;
        }
        for (PropertySource<?> source : ((CompositePropertySource) center).getPropertySources()) {
            if (source instanceof ConfigPropertySource && source.containsProperty(key)) {
                return ((ConfigPropertySource) source).getSource();
            }
        }
        return null;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        this.typeConverter = beanFactory.getTypeConverter();
        // The callback outlives this method and reads the monitor map as it stands at each change,
        // so fields recorded later during bean creation are refreshed too.
        Apollo.addConfigCallback(new ConfigChangeCallback() {
            @Override
            public void callback(String namespace, String conf) {
                // "conf/app" is the space of namespace "app"
                if (!StringUtils.startsWith(namespace, "conf/")) {
                    // Namespaces without the conf/ prefix are ignored; "conf/app" with conf "db"
                    // is looked up as app/db.
                    return;
                }
                namespace = namespace.substring("conf/".length());
                // No config is fetched when no field depends on this one.
                if (monitor.get(namespace + "/" + conf).isEmpty()) {
                    return;
                }
                MultiConfResult result = Apollo.getAllConfs(namespace, conf);
                // After an invalid fetch every field keeps its old value, and only an error is
                // logged.
                if (!result.valid()) {
                    logger.error("Refresh @Value fields of {}/{} failed: {}", namespace, conf, result.getErrorMessage());
                    return;
                }
                for (ApolloConfigValue value : monitor.get(namespace + "/" + conf)) {
                    // A key that is missing from the reloaded config leaves its field as it was,
                    // not cleared.
                    if (!result.contains(value.getKey())) {
                        continue;
                    }
                    try {
                        Field field = value.getField();
                        // Passing the field gives the converter its declared type, generics
                        // included, as the conversion target.
                        value.updateField(typeConverter.convertIfNecessary(result.get(value.getKey()), field.getType(), field));
                        logger.info("Auto update @Value field, version: {}, {}", result.getVersion(), value);
                    } catch (Throwable ex) {
                        logger.error("Auto update @Value field failed, {}", value, ex);
                    }
                }
            }
        });
    }

    @Override
    public void setEnvironment(Environment environment) {
        // The cast needs a ConfigurableEnvironment, because findSource reads its property sources.
        this.environment = (ConfigurableEnvironment) environment;
    }
}
