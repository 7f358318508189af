/*
 * Binds static, non-final fields marked with @ApolloValue to entries of an Apollo configuration
 * and keeps them updated. registerApolloBean picks the qualifying fields of a class and records
 * each field's current value as its default. It groups the fields by configuration path in a
 * shared static map, then loads each path once from Apollo. notifyConfigChange later reloads one
 * path and writes the new values into the registered fields through reflection, restoring the
 * recorded default when a key is absent. listRuntimeValues reads that same map to report current
 * and default values.
 */
package com.didichuxing.dps.common.apollo.ext.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.didichuxing.dps.common.apollo.ext.model.ApolloConfigField;
import com.didichuxing.dps.common.apollo.ext.model.ConfigPath;
import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloValue;
import com.didichuxing.dps.common.apollo.ext.utils.ObjectHelper;
import com.didichuxing.dps.common.support.log.SimpleLogs;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.weltetor.apollo.sdk.Apollo;
import com.weltetor.apollo.sdk.model.api.MultiConfResult;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ReflectionUtils;

/**
 * @description: apollo ext manager
 **/
public class ApolloExtManager {

    public final static ServiceId SERVICE_ID = ServiceId.create("ApolloExt");

    private static final Logger LOGGER = LoggerFactory.getLogger(ApolloExtManager.class);

    private static final String INIT_VERSION = "init";

    /**
     * Maps class name to namespace; a non-null entry marks the class as registered, and no code
     * here ever removes entries.
     */
    private static final Map<String, String> beanRegistryMap = new ConcurrentHashMap<>();
    /**
     * Maps the key from ConfigPath.get() to the fields bound to that path; the lists are
     * copy-on-write so a notification can iterate them while a registration appends.
     */
    private static final Map<String, List<ApolloConfigField>> fieldRegistryMap = new ConcurrentHashMap<>();


    /**
     * apollo-ext的注册入口
     */
    public synchronized static void registerApolloBean(Class<?> beanClass, Object bean, String namespace, String configName) {
        // The check and the put below both run under the class lock of this synchronized method,
        // so two concurrent registrations of one class cannot both proceed.
        if (beanRegistered(beanClass)) {
            return;
        }
        // The class is marked before its fields are checked, so a class without qualifying fields
        // still counts as registered and later calls for it return early.
        beanRegistryMap.put(beanClass.getName(), namespace);

        // Only fields declared by this class itself qualify, not inherited ones; instance fields
        // are excluded because every read and write below uses a null target.
        List<Field> fieldList = Stream.of(beanClass.getDeclaredFields())
                .filter(field -> field.isAnnotationPresent(ApolloValue.class)
                        && Modifier.isStatic(field.getModifiers())
                        && !Modifier.isFinal(field.getModifiers()))
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(fieldList)) {
            SimpleLogs.warn(LOGGER, SERVICE_ID, "no valid field for apollo-ext-onfig-bean[{}], @ApolloValue and static essential",
                    beanClass.getName());
            return;
        }
        registerFields(namespace, configName, fieldList);
    }

    private static void registerFields(String namespace, String configName, List<Field> rawFieldList) {
        if (CollectionUtils.isEmpty(rawFieldList)) {
            return;
        }
        Set<ConfigPath> pathSet = new HashSet<>();
        rawFieldList.forEach(f -> {
            try {
                ReflectionUtils.makeAccessible(f);
                // The value present at registration time becomes the default that is restored when
                // the key is later missing from the configuration.
                Object defaultValue = ReflectionUtils.getField(f, null);

                ApolloConfigField apolloConfigField = new ApolloConfigField();
                apolloConfigField.setNativeField(f);
                apolloConfigField.setDefaultValue(defaultValue);
                // Starting at the init version means the first load applies unless Apollo reports
                // a version equal to that string.
                apolloConfigField.setVersion(INIT_VERSION);
                apolloConfigField.setFieldGenericType(ObjectHelper.getFieldGeneric(f));

                ApolloValue fieldMeta = f.getAnnotation(ApolloValue.class);
                apolloConfigField.setFieldMeta(fieldMeta);
                // A non-blank config() on the annotation overrides the configName passed for the
                // class, so one class can bind fields to several configurations within the same
                // namespace.
                apolloConfigField.setConfigPath(new ConfigPath(namespace, StringUtils.isBlank(fieldMeta.config()) ? configName : fieldMeta.config()));

                // Collecting paths in a set means each distinct configuration is fetched once,
                // even when many fields share it.
                pathSet.add(apolloConfigField.getConfigPath());

                fieldRegistryMap.computeIfAbsent(apolloConfigField.getConfigPath().get(), k -> new CopyOnWriteArrayList<>()).add(apolloConfigField);
            } catch (Exception ex) {
                // A failing field is logged and skipped, and the remaining fields are still
                // registered.
                SimpleLogs.error(ex, LOGGER, SERVICE_ID, "registerField[{}] exception", f.getName());
            }
        });

        pathSet.forEach(configPath -> {
            MultiConfResult multiConfResult = getAllConfs(configPath.getNamespace(), configPath.getConfigName());
            if (multiConfResult != null) {
                setFieldsValue(configPath, multiConfResult);
            }
        });
    }

    /**
     * 这个所有的配置的值获取, 都是去apollo-client getAllConfs, 获取最新值
     */
    private static void setFieldsValue(ConfigPath configPath, MultiConfResult multiConfResult) {
        if (multiConfResult == null) {
            return;
        }
        if (fieldRegistryMap.isEmpty()) {
            SimpleLogs.warn(LOGGER, SERVICE_ID, "apollo config change, but fieldRegistryMap empty, maybe not initialized, config[{}], message[{}]",
                    configPath, multiConfResult.getErrorMessage());
            return;
        }
        if (!multiConfResult.valid()) {
            SimpleLogs.error(LOGGER, SERVICE_ID, "getAllConfs error, config[{}], message[{}]",
                    configPath, multiConfResult.getErrorMessage());
            return;
        }

        List<ApolloConfigField> fieldList = fieldRegistryMap.get(configPath.get());
        if (CollectionUtils.isEmpty(fieldList)) {
            return;
        }

        fieldList.forEach(f -> {
            // A key present in the result gets the parsed Apollo value; a missing key restores the
            // default, a path that skips the version check and leaves the stored version
            // unchanged.
            if (multiConfResult.contains(f.getConfigKey())) {
                setFieldValue(f, multiConfResult.get(f.getConfigKey()), multiConfResult.getVersion());
            } else {
                setFieldDefaultValue(f);
            }
        });
    }

    public static void notifyConfigChange(String rawNamespace, String configName) {
        // Reduces a conf/-prefixed name to its second segment so the lookup key matches the one
        // built at registration.
        String namespace = getNamespace(rawNamespace);
        ConfigPath configPath = new ConfigPath(namespace, configName);

        List<ApolloConfigField> fieldList = fieldRegistryMap.get(configPath.get());

        // Paths that no field registered for are ignored without calling Apollo.
        if (CollectionUtils.isEmpty(fieldList)) {
            return;
        }

        setFieldsValue(configPath, getAllConfs(namespace, configName));
    }

    public static boolean isConfNamespace(String namespace) {
        return StringUtils.startsWith(namespace, "conf/");
    }

    public static String getNamespace(String namespace) {
        // For example conf/orders/x yields orders, while a name without the conf/ prefix,
        // including null, is returned unchanged.
        return !isConfNamespace(namespace) ? namespace : namespace.split("/")[1];
    }

    private static void setFieldDefaultValue(ApolloConfigField f) {
        setFieldValue(f, f.getDefaultValue());
    }

    private static void setFieldValue(ApolloConfigField field, String configValue, String newVersion) {
        String version = Optional.ofNullable(field.getVersion()).orElse(INIT_VERSION);
        // Each field tracks its own version, so a result whose version was already applied to this
        // field writes nothing; for example a second notification with version 12 after 12 was
        // applied is a no-op.
        if (version.equals(newVersion)) {
            return;
        }
        try {
            Object oldValue = ReflectionUtils.getField(field.getNativeField(), null);
            Object newValue = ObjectHelper.parseValue(configValue, field.getNativeField().getType(), field.getFieldGenericType());
            setFieldValue(field, newValue);
            // The version is stored only after a successful parse and write, so a value that fails
            // to parse is tried again on the next result carrying that version.
            field.setVersion(newVersion);
            SimpleLogs.info(LOGGER, SERVICE_ID, "setFieldValue success, field[{}], oldValue[{}], newValue[{}], apolloRaw[{}]",
                    field.getFieldFullPath(), JSON.toJSONString(oldValue), JSON.toJSONString(newValue), configValue);
        } catch (Exception ex) {
            SimpleLogs.error(ex, LOGGER, SERVICE_ID, "setFieldValue exception, field[{}]", field.getFieldFullPath());
        }
    }

    private static MultiConfResult getAllConfs(String namespace, String configName) {
        MultiConfResult result = null;
        try {
            // Any exception is logged and turned into null, which callers treat as nothing to
            // apply.
            result = Apollo.getAllConfs(namespace, configName);
        } catch (Exception ex) {
            SimpleLogs.error(ex, LOGGER, "getAllConfs Exception, namespace[{}], configName[{}]", namespace, configName);
        }
        return result;
    }

    private static void setFieldValue(ApolloConfigField field, Object value) {
        // Writes with a null target, which works because registration admits only static fields.
        ReflectionUtils.makeAccessible(field.getNativeField());
        ReflectionUtils.setField(field.getNativeField(), null, value);
    }

    private static Object getFieldValue(ApolloConfigField field) {
        return ReflectionUtils.getField(field.getNativeField(), null);
    }

    private static synchronized boolean beanRegistered(Class<?> beanClass) {
        return beanRegistryMap.get(beanClass.getName()) != null;
    }

    public static Map<String, List<JSONObject>> listRuntimeValues() {
        if (fieldRegistryMap.isEmpty()) {
            return new HashMap<>();
        }
        Map<String, List<JSONObject>> resultMap = new HashMap<>();
        fieldRegistryMap.forEach((key, value) -> {
            // Every registered path appears in the result, with an empty list when it has no
            // fields.
            resultMap.putIfAbsent(key, new ArrayList<>());
            if (CollectionUtils.isEmpty(value)) {
                return;
            }
            List<JSONObject> objectList = value.stream().map(apolloConfigField -> {
                JSONObject jsonObject = new JSONObject();
                Field field = apolloConfigField.getNativeField();
                jsonObject.put("field", field.getDeclaringClass().getSimpleName() + "#" + field.getName());
                jsonObject.put("runtimeValue", getFieldValue(apolloConfigField));
                jsonObject.put("defaultValue", apolloConfigField.getDefaultValue());
                return jsonObject;
            }).collect(Collectors.toList());
            resultMap.get(key).addAll(objectList);
        });

        return resultMap;
    }
}
