/*
 * Carries the outcome of a config lookup: when valid, value is the config value; when invalid,
 * value holds the error text and version is empty.
 */
package com.weltetor.apollo.sdk.model.api;

public class ConfResult {
    private boolean isValid;
    private String value;
    private String version;

    public ConfResult(boolean isValid, String value, String version) {
        this.isValid = isValid;
        this.value = value;
        this.version = version;
    }

    public static ConfResult createFalseResult(String err) {
        return new ConfResult(false, err, "");
    }

    /**
     * For key "k", config "c" and namespace "n" the message reads "key[k] is not existed in
     * config[c] of namespace[n]".
     */
    public static ConfResult createNotExistedResult(String namespace, String config, String key) {
        return new ConfResult(false, String.format("key[%s] is not existed " +
                "in config[%s] of namespace[%s]", key, config, namespace), "");
    }

    public boolean valid() {
        return this.isValid;
    }

    public String value() {
        return this.value;
    }

    public String getVersion() {
        return version;
    }
}
