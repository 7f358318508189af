/*
 * Holds everything needed to update one static config field at runtime: the reflective Field, its
 * generic type for parsing, its annotation, the config path, the version of the last applied
 * config, and the value it held at registration.
 */
package com.didichuxing.dps.common.apollo.ext.model;

import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloValue;
import com.didichuxing.dps.common.lang.ToString;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import org.apache.commons.lang3.StringUtils;

public class ApolloConfigField extends ToString {
    private static final long serialVersionUID = -3687049964961822077L;
    private Type fieldGenericType;
    private ApolloValue fieldMeta;
    private ConfigPath configPath;
    private Field nativeField;
    /**
     * Version of the last config written into the field; it is "init" from registration until the
     * first successful update.
     */
    private String version;
    private Object defaultValue;

    public Field getNativeField() {
        return nativeField;
    }

    public void setNativeField(Field nativeField) {
        this.nativeField = nativeField;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ApolloValue getFieldMeta() {
        return fieldMeta;
    }

    public void setFieldMeta(ApolloValue fieldMeta) {
        this.fieldMeta = fieldMeta;
    }

    public ConfigPath getConfigPath() {
        return configPath;
    }

    /**
     * Identifies the field in logs as path@key, for example "ns#app@timeout".
     */
    public String getFieldFullPath() {
        return this.getConfigPath() + "@" + this.getConfigKey();
    }

    public void setConfigPath(ConfigPath configPath) {
        this.configPath = configPath;
    }

    /**
     * Uses the annotation's key when it is non-blank and the Java field name otherwise. It reads
     * fieldMeta and nativeField, so both must be set before this is called.
     */
    public String getConfigKey() {
        return StringUtils.isBlank(this.fieldMeta.key()) ? this.nativeField.getName() : this.fieldMeta.key();
    }

    public Type getFieldGenericType() {
        return fieldGenericType;
    }

    public void setFieldGenericType(Type fieldGenericType) {
        this.fieldGenericType = fieldGenericType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
