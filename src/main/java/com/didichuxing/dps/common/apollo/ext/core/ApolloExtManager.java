/*
 * Binds static, non-final fields marked with @ApolloValue to values loaded from Apollo, and keeps
 * them current as configs change. registerApolloBean records a class and its eligible fields in a
 * shared static registry keyed by "namespace#configName". registerFields then loads each distinct
 * path once and writes the values into the fields by reflection. notifyConfigChange reloads one
 * path later, and listRuntimeValues reports the current and default value of every registered
 * field. A field whose key is missing from the loaded config is reset to the value it held at
 * registration.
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
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ReflectionUtils;

public class ApolloExtManager {
    public static final ServiceId SERVICE_ID = ServiceId.create("ApolloExt");

    private static final Logger LOGGER = LoggerFactory.getLogger(ApolloExtManager.class);

    /**
     * Version given to every field at registration; it also stands in for a null field version
     * when versions are compared.
     */
    private static final String INIT_VERSION = "init";

    // beanClassName - namespace
    private static final Map<String, String> beanRegistryMap = new ConcurrentHashMap();
    // namespace+configName - fields
    private static final Map<String, List<ApolloConfigField>> fieldRegistryMap = new ConcurrentHashMap();

    /**
     * Each class is registered once, keyed by its name, and a repeat call returns at once. Because
     * both this method and beanRegistered are synchronized, two concurrent calls for one class
     * cannot both pass the check.
     */
    public synchronized static void registerApolloBean(Class<?> beanClass, Object bean, String namespace,
                                                       String configName) {
        if (beanRegistered(beanClass)) {
            return;
        }
        // The class is marked as registered before its fields are checked, so a class with no
        // eligible fields is still recorded and is never scanned again.
        beanRegistryMap.put(beanClass.getName(), namespace);

        // Only fields declared on this class itself qualify, not inherited ones, and they must be
        // static and non-final. Values are later written with a null target, which works only for
        // static fields, and a final field cannot be set this way.
        List<Field> fieldList = Stream.of(beanClass.getDeclaredFields())
                .filter(field -> field.isAnnotationPresent(ApolloValue.class)
                        && Modifier.isStatic(field.getModifiers())
                        && !Modifier.isFinal(field.getModifiers())
                )
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(fieldList)) {
            SimpleLogs.warn(LOGGER, SERVICE_ID, "no valid field for apollo-ext-onfig-bean[{}], @ApolloValue and static essential", beanClass.getName());
            return;
        }
        registerFields(namespace, configName, fieldList);
    }

    private static void registerFields(String namespace, String configName, List<Field> rawFieldList) {
        if (CollectionUtils.isEmpty(rawFieldList)) {
            return;
        }

        // Collects the distinct paths touched by this class, so that each one is fetched from
        // Apollo only once below.
        Set<ConfigPath> pathSet = new HashSet<>();

        rawFieldList.forEach(f -> {
            try {
                ReflectionUtils.makeAccessible(f);
                // The null target works because only static fields reach here. The value held now
                // becomes the default that is restored whenever the key is absent from a loaded
                // config.
                Object defaultValue = ReflectionUtils.getField(f, null);

                ApolloConfigField apolloConfigField = new ApolloConfigField();
                apolloConfigField.setNativeField(f);
                apolloConfigField.setDefaultValue(defaultValue);
                apolloConfigField.setVersion(INIT_VERSION);
                apolloConfigField.setFieldGenericType(ObjectHelper.getFieldGeneric(f));
                ApolloValue fieldMeta = f.getAnnotation(ApolloValue.class);
                apolloConfigField.setFieldMeta(fieldMeta);
                // A non-blank config on the annotation overrides the class-level configName. For
                // example, config "" with configName "app" in namespace "ns" gives the path
                // "ns#app".
                apolloConfigField.setConfigPath(new ConfigPath(namespace, StringUtils.isBlank(fieldMeta.config()) ? configName : fieldMeta.config()));

                pathSet.add(apolloConfigField.getConfigPath());
                // Fields from different classes can share one list when they map to the same path,
                // so one config load updates all of them.
                fieldRegistryMap.computeIfAbsent(apolloConfigField.getConfigPath().get(), k -> new ArrayList<>()).add(apolloConfigField);
            } catch (Exception ex) {
                SimpleLogs.error(ex, LOGGER, SERVICE_ID, "registerField[{}] exception", f.getName());
            }
        });

        // A null result from a failed fetch is skipped, so these fields keep the values they were
        // declared with.
        pathSet.forEach(configPath -> {
            MultiConfResult multiConfResult = getAllConfs(configPath.getNamespace(), configPath.getConfigName());
            if (multiConfResult != null) {
                setFieldsValue(configPath, multiConfResult);
            }
        });

    }

    /**
     * Applies one loaded config to every field registered under the path. It does nothing on a
     * null, invalid or unknown result, and it logs the first two of those cases.
     */
    private static void setFieldsValue(ConfigPath configPath, MultiConfResult multiConfResult) {
        if (multiConfResult == null) {
            return;
        }

        if (fieldRegistryMap.isEmpty()) {
            SimpleLogs.warn(LOGGER, SERVICE_ID, "apollo config change, but fieldRegistryMap empty, maybe not initialized, config[{}], message[{}]", configPath, multiConfResult.getErrorMessage());
            return;
        }

        if (!multiConfResult.valid()) {
            SimpleLogs.error(LOGGER, SERVICE_ID, "getAllConfs error, config[{}], message[{}]", configPath, multiConfResult.getErrorMessage());
            return;
        }

        List<ApolloConfigField> fieldList = fieldRegistryMap.get(configPath.get());
        if (CollectionUtils.isEmpty(fieldList)) {
            return;
        }

        // A present key is parsed and written with the config version. A missing key restores the
        // registration-time default and leaves the field's version unchanged.
        fieldList.forEach(f -> {
            if (multiConfResult.contains(f.getConfigKey())) {
                setFieldValue(f, multiConfResult.get(f.getConfigKey()), multiConfResult.getVersion());
            } else {
                setFieldDefaultValue(f);
            }
        });
    }

    /**
     * Does nothing unless fields were registered for this path. For example, ("conf/app", "db")
     * looks up the key "app#db".
     */
    public static void notifyConfigChange(String rawNamespace, String configName) {
        String namespace = getNamespace(rawNamespace);
        ConfigPath configPath = new ConfigPath(namespace, configName);
        List<ApolloConfigField> fieldList = fieldRegistryMap.get(configPath.get());
        if (CollectionUtils.isEmpty(fieldList)) {
            return;
        }

        // getAllConfs returns null on failure; setFieldsValue then returns without touching any
        // field.
        setFieldsValue(configPath, getAllConfs(namespace, configName));
    }

    public static boolean isConfNamespace(String namespace) {
        return StringUtils.startsWith(namespace, "conf/");
    }

    public static String getNamespace(String namespace) {
        // A "conf/" prefix is stripped down to the next segment: "conf/app" becomes "app" and
        // "conf/app/x" also becomes "app". Any other value, including null, is returned unchanged.
        return !ApolloExtManager.isConfNamespace(namespace) ? namespace : namespace.split("/")[1];
    }

    private static void setFieldDefaultValue(ApolloConfigField f) {
        setFieldValue(f, f.getDefaultValue());
    }

    /**
     * The version acts as a change guard. If the field already holds version "v3" and the result
     * is also "v3", no parsing or write takes place.
     */
    private static void setFieldValue(ApolloConfigField field, String configValue, String newVersion) {
        if (Optional.ofNullable(field.getVersion()).orElse(INIT_VERSION).equals(newVersion)) {
            return;
        }
        try {
            Object oldValue = ReflectionUtils.getField(field.getNativeField(), null);
            // A parse or write failure is caught below, so the field keeps both its old value and
            // its old version.
            Object newValue = ObjectHelper.parseValue(configValue, field.getNativeField().getType(), field.getFieldGenericType());
            setFieldValue(field, newValue);
            // The version is updated only after a successful write, so a failed update is retried
            // on the next change.
            field.setVersion(newVersion);
            SimpleLogs.info(LOGGER, SERVICE_ID, "setFieldValue success, field[{}], oldValue[{}], newValue[{}], apolloRaw[{}]", field.getFieldFullPath(), JSON.toJSONString(oldValue), JSON.toJSONString(newValue), configValue);
        } catch (Exception ex) {
            SimpleLogs.error(ex, LOGGER, SERVICE_ID, "setFieldValue exception, field[{}]", field.getFieldFullPath());
        }
    }

    /**
     * Any exception from the Apollo client is logged and turned into null. Callers treat null as
     * "no update".
     */
    private static MultiConfResult getAllConfs(String namespace, String configName) {
        MultiConfResult result = null;
        try {
            result = Apollo.getAllConfs(namespace, configName);
        } catch (Exception ex) {
            SimpleLogs.error(ex, LOGGER, "getAllConfs Exception, namespace[{}], configName[{}]", namespace, configName);
        }
        return result;
    }

    private static void setFieldValue(ApolloConfigField field, Object value) {
        ReflectionUtils.makeAccessible(field.getNativeField());
        ReflectionUtils.setField(field.getNativeField(), null, value);
    }

    private static Object getFieldValue(ApolloConfigField field) {
        return ReflectionUtils.getField(field.getNativeField(), null);
    }

    /**
     * Shares the class lock with registerApolloBean; a class counts as registered once its name is
     * in beanRegistryMap.
     */
    private static synchronized boolean beanRegistered(Class<?> beanClass) {
        return beanRegistryMap.get(beanClass.getName()) != null;
    }

    /**
     * Builds a fresh map on each call, keyed by path. Each entry holds "Class#field", the live
     * value read from the static field, the registration default and, when non-blank, the
     * annotation's desc.
     */
    public static Map<String, List<JSONObject>> listRuntimeValues() {
        if (fieldRegistryMap.isEmpty()) {
            return new HashMap<>();
        }

        Map<String, List<JSONObject>> resultMap = new HashMap<>();

        fieldRegistryMap.forEach((key, value) -> {
            // A path with an empty field list still appears, mapped to an empty list.
            resultMap.putIfAbsent(key, new ArrayList<>());
            if (CollectionUtils.isEmpty(value)) {
                return;
            }

            List<JSONObject> objectList = value.stream().map(apolloConfigField -> {
                JSONObject jsonObject = new JSONObject();
                Field f = apolloConfigField.getNativeField();
                jsonObject.put("field", f.getDeclaringClass().getSimpleName() + "#" + f.getName());
                jsonObject.put("runtimeValue", getFieldValue(apolloConfigField));
                jsonObject.put("defaultValue", apolloConfigField.getDefaultValue());
                if (apolloConfigField.getFieldMeta() != null) {
                    ApolloValue meta = apolloConfigField.getFieldMeta();
                    if (StringUtils.isNotBlank(meta.desc())) {
                        jsonObject.put("desc", meta.desc());
                    }
                }
                return jsonObject;
            }).collect(Collectors.toList());

            resultMap.get(key).addAll(objectList);
        });

        return resultMap;
    }
}
