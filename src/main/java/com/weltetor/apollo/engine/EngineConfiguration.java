/*
 * Holds the settings for the ks key-value client, the HTTP tag service, per-subject priorities and
 * the metric switch. createByFile loads an XML file through Apache Commons Configuration and fills
 * ks, tag, priorities and then the metric flag, in that order. create tries engine.xml and returns
 * the shared empty instance if anything fails. The constructor is private, so instances come only
 * from these factories or from empty.
 */
package com.weltetor.apollo.engine;

import com.weltetor.apollo.engine.external.tag.HttpTagServiceConfiguration;
import com.weltetor.apollo.ks.common.kv.codis.CodisConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EngineConfiguration {

    private static final String TAG = "tag";

    private static final String KS = "ks";

    private static final Logger LOGGER = LoggerFactory.getLogger(EngineConfiguration.class);

    private CodisConfiguration ksConfiguration = new CodisConfiguration();

    private HttpTagServiceConfiguration tagConfiguration = new HttpTagServiceConfiguration();

    /**
     * Maps a subject name to its priority; when two items name the same subject, the later one
     * overwrites the earlier.
     */
    private Map<String, Integer> priorities = new HashMap<>();

    /**
     * Stays false unless the XML sets it, and it is false in the empty instance.
     */
    private boolean enableMetric = false;

    private EngineConfiguration() {
    }

    /**
     * Shared default returned by create on failure and used by the one-argument
     * ApolloEngine.create; its priority map is empty.
     */
    public static EngineConfiguration empty = new EngineConfiguration();

    public CodisConfiguration getKsConfiguration() {
        return ksConfiguration;
    }

    public HttpTagServiceConfiguration getTagConfiguration() {
        return tagConfiguration;
    }

    public static EngineConfiguration create() throws ConfigurationException {
        // Any exception is caught here, including an absent file, a missing required key or an
        // empty priority list. Each case logs the same message and returns empty, so create does
        // not pass a ConfigurationException on to callers.
        try{
            return EngineConfiguration.createByFile("engine.xml");
        }catch (Exception e){
            LOGGER.info("No found engine.xml, will use default config");
            return empty;
        }
    }

    public static EngineConfiguration createByFile(String path) throws ConfigurationException {
        // The constructor loads the file, so an unreadable or malformed file fails here before any
        // setter runs.
        XMLConfiguration xmlConfiguration = new XMLConfiguration(path);
        EngineConfiguration configuration = new EngineConfiguration();
        setKSConfiguration(configuration, xmlConfiguration);
        setTagConfiguration(configuration, xmlConfiguration);
        setPriorities(configuration, xmlConfiguration);
        setEnableMetric(configuration, xmlConfiguration);
        return configuration;
    }

    /**
     * In Commons Configuration, getInt on an absent key throws, while getString returns null.
     * Missing numeric tag settings therefore abort loading, and missing string settings reach the
     * builder as null.
     */
    private static void setTagConfiguration(EngineConfiguration configuration, XMLConfiguration xmlConfiguration) {
        configuration.tagConfiguration = new HttpTagServiceConfiguration
                .Builder()
                .connectionIdleTimeoutMS(xmlConfiguration.getInt("tag.idle-timeout-ms"))
                .connectTimeoutMS(xmlConfiguration.getInt("tag.connect-timeout-ms"))
                .waitConnectionTimeoutMS(xmlConfiguration.getInt("tag.wait-connection-timeout-ms"))
                .poolSize(xmlConfiguration.getInt("tag.pool-size"))
                .readTimeoutMS(xmlConfiguration.getInt("tag.read-timeout-ms"))
                .integrateURI(xmlConfiguration.getString("tag.integrate-uri"))
                .firstOrderURI(xmlConfiguration.getString("tag.first-order-uri"))
                .tagServerVIP(xmlConfiguration.getString("tag.server-vip"))
                .firstOrderTagIds(xmlConfiguration.getString("tag.first-order-tag-ids"))
                .build();
    }

    /**
     * Same rule as the tag settings: every integer key under ks is required, and absent string
     * keys such as the zk address become null.
     */
    private static void setKSConfiguration(EngineConfiguration configuration, XMLConfiguration xmlConfiguration) {
        configuration.ksConfiguration = new CodisConfiguration
                .Builder()
                .maxPoolSize(xmlConfiguration.getInt("ks.max-pool-size"))
                .maxPoolIdleConnection(xmlConfiguration.getInt("ks.max-pool-idle-connection"))
                .maxWaitConnectionTimeMS(xmlConfiguration.getInt("ks.wait-connection-timeout-ms"))
                .minPoolIdleConnection(xmlConfiguration.getInt("ks.min-pool-idle-connection"))
                .proxyNodePath(xmlConfiguration.getString("ks.proxy-node-path"))
                .zkAddress(xmlConfiguration.getString("ks.zk-address"))
                .zkConnectTimeoutMS(xmlConfiguration.getInt("ks.zk-connect-timeout-ms"))
                .connectionTimeoutMs(xmlConfiguration.getInt("ks.codis-connect-timeout-ms"))
                .soTimeoutMs(xmlConfiguration.getInt("ks.codis-so-timeout-ms"))
                .build();
    }

    /**
     * Reads every runner.priorities.item element and its subject and priority attributes; for
     * example, an item with subject x and priority 3 stores x→3. An empty list throws
     * ConfigurationException, and a missing or non-numeric priority makes Integer.valueOf throw
     * NumberFormatException.
     */
    private static void setPriorities(EngineConfiguration configuration, XMLConfiguration xmlConfiguration) throws ConfigurationException {
        List<HierarchicalConfiguration> items = xmlConfiguration.configurationsAt("runner.priorities.item");
        if (items.isEmpty()) {
            throw new ConfigurationException("priority is not found!");
        }
        for (HierarchicalConfiguration item : items) {
            String subject = item.getString("[@subject]");
            Integer priority = Integer.valueOf(item.getString("[@priority]"));
            configuration.priorities.put(subject, priority);
        }
    }

    private static void setEnableMetric(EngineConfiguration configuration, XMLConfiguration xmlConfiguration) {
        // The only setting with a default: when the key is absent, metrics stay off.
        configuration.enableMetric = xmlConfiguration.getBoolean("enableMetric",false);
    }

    public Map<String, Integer> getPriorities() {
        return priorities;
    }

    public boolean isEnableMetric() {
        return enableMetric;
    }
}
