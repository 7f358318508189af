/*
 * Wraps a list of degrade parameter maps, numbering each by its list position, together with an
 * overall version string.
 */
package com.weltetor.apollo.sdk.model.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DegradeResult {
    private String version;
    private List<Map<String, Object>> configs;

    public DegradeResult(List<Map<String, Object>> configs, String version) {
        this.configs = generateDegradeConfigs(configs);
        this.version = version;
    }

    /**
     * The default holds no configs and has version "_".
     */
    public static DegradeResult createDefaultDegradeResult() {
        return new DegradeResult(new ArrayList<Map<String, Object>>(), "_");
    }

    /**
     * Each entry becomes a map with "version" set to its index as text and "params" set to the
     * original map; two configs give versions "0" and "1". configs must not be null.
     */
    private List<Map<String, Object>> generateDegradeConfigs(List<Map<String, Object>> configs) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < configs.size(); i++) {
            Map<String, Object> degradeConfig = new HashMap<String, Object>();
            degradeConfig.put("version", String.valueOf(i));
            degradeConfig.put("params", configs.get(i));
            list.add(degradeConfig);
        }
        return list;
    }

    public String getVersion() {
        return version;
    }

    public List<Map<String, Object>> getConfigs() {
        return configs;
    }
}
