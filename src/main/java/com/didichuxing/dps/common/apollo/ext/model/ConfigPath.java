/*
 * Names one Apollo config as a namespace plus a config name. get() joins the two with "#", and the
 * result serves as the lookup key in the field registry. Equality and hashing cover both parts, so
 * a HashSet holds each distinct path only once.
 */
package com.didichuxing.dps.common.apollo.ext.model;

import com.didichuxing.dps.common.lang.Assert;
import com.didichuxing.dps.common.lang.ToString;

import java.util.Objects;

public class ConfigPath extends ToString {
    public static final String SERPERATOR = "#";
    private static final long serialVersionUID = -6358059684225410025L;

    private String namespace;
    private String configName;

    /**
     * Both parts are asserted non-null at construction.
     */
    public ConfigPath(String namespace, String config) {
        Assert.notNull(namespace);
        Assert.notNull(config);
        this.namespace = namespace;
        this.configName = config;
    }

    public String get() {
        // For example, namespace "app" and config "db" give "app#db"; toString returns the same
        // text.
        return namespace + SERPERATOR + configName;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfigPath)) return false;
        ConfigPath that = (ConfigPath) o;
        return Objects.equals(namespace, that.namespace) &&
                Objects.equals(configName, that.configName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, configName);
    }

    @Override
    public String toString() {
        return get();
    }
}
