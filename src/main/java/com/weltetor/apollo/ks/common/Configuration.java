/*
 * Reads a classpath properties resource once, at construction, and gives subclasses trimmed string
 * or int values by key.
 */
package com.weltetor.apollo.ks.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class Configuration {

    protected volatile Properties properties;

    public Configuration(String conf) throws IOException {
        properties = load(conf);
    }

    private Properties load(String conf) throws IOException {
        // A leading slash makes getResourceAsStream resolve from the classpath root, not the
        // subclass's package; a missing resource gives a null stream, which Properties.load
        // rejects with a NullPointerException.
        if (!conf.startsWith("/")) {
            conf = "/" + conf;
        }

        try (InputStream stream = getClass().getResourceAsStream(conf)) {
            Properties properties = new Properties();
            properties.load(stream);
            return properties;
        }
    }

    protected String getValueByKey(String key) {
        if (properties == null) {
            return null;
        }

        Object property = properties.get(key);
        // A missing key gives an empty string, not null.
        return property == null ? "" : property.toString().trim();
    }

    protected int getIntValueByKey(String key, int defaultValue) {
        if (properties == null) {
            return defaultValue;
        }

        Object value = properties.get(key);
        if (value == null) {
            return defaultValue;
        }
        // A value such as " 42 " yields 42; non-numeric text throws NumberFormatException.
        return Integer.parseInt(value.toString().trim());
    }
}
