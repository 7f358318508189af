/*
 * Holds the key-value pairs of one config in one namespace, with its version and, for a failed
 * lookup, an error message. Values are kept as Objects and turned into strings through
 * ConvertUtils only when read.
 */
package com.weltetor.apollo.sdk.model.api;

import com.weltetor.apollo.sdk.common.ConvertUtils;

import java.util.HashMap;
import java.util.Map;

public class MultiConfResult {
    private boolean isValid;
    private String namespace;
    private String config;
    private Map<String, Object> confs;
    private String version;
    private String errMsg;

    private MultiConfResult(boolean isValid, String namespace, String config,
                            Map<String, Object> values, String version, String errMsg) {
        this.isValid = isValid;
        this.namespace = namespace;
        this.config = config;
        this.confs = values;
        this.version = version;
        this.errMsg = errMsg;
    }

    public MultiConfResult(String namespace, String config,
                           Map<String, Object> values, String version) {
        this(true, namespace, config, values, version, "");
    }

    /**
     * An invalid result has no values and an empty version, so get returns null and values() an
     * empty map.
     */
    public static MultiConfResult createInvalidResult(String namespace, String config, String errMsg) {
        return new MultiConfResult(false, namespace, config, new HashMap<String, Object>(), "", errMsg);
    }

    public boolean valid() {
        return this.isValid;
    }

    public String getErrorMessage() {
        return errMsg;
    }

    public boolean contains(String key) {
        return confs.containsKey(key);
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns null for an absent key; a present key goes through ConvertUtils.toString whatever
     * its value, null included.
     */
    public String get(String key) {
        if (this.confs.containsKey(key)) {
            return ConvertUtils.toString(this.confs.get(key));
        }
        return null;
    }

    /**
     * Builds a new map on each call, so changes to it do not reach this result.
     */
    public Map<String, String> values() {
        Map<String, String> allValues = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry: this.confs.entrySet()) {
            allValues.put(entry.getKey(), ConvertUtils.toString(entry.getValue()));
        }
        return allValues;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getConfigName() {
        return config;
    }
}
