/*
 * Groups the per-config results of one namespace with a validity flag and error message for the
 * namespace as a whole.
 */
package com.weltetor.apollo.sdk.model.api;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class NamespaceConfResult {
    private String namespace;
    // key: config(toggle) name; value: multiConfResult
    private Map<String, MultiConfResult> multiConfResults;
    private String errMsg;
    private boolean isValid;

    public NamespaceConfResult(String namespace, Map<String, MultiConfResult> results) {
        this(true, namespace, results, "");
    }

    public NamespaceConfResult(boolean isValid, String namespace, Map<String, MultiConfResult> results, String errMsg) {
        this.isValid = isValid;
        this.namespace = namespace;
        this.multiConfResults = results;
        this.errMsg = errMsg;
    }

    /**
     * The invalid form has an empty map, so getMultiConfResult returns null and getAllConfResults
     * is empty.
     */
    public static NamespaceConfResult createInvalidResult(String namespace, String errMsg) {
        return new NamespaceConfResult(false, namespace, new HashMap<String, MultiConfResult>(), errMsg);
    }

    public MultiConfResult getMultiConfResult(String name) {
        return this.multiConfResults.get(name);
    }

    /**
     * Returns the map's values view, not a copy.
     */
    public Collection<MultiConfResult> getAllConfResults() {
        return this.multiConfResults.values();
    }

    public boolean valid() {
        return this.isValid;
    }

    public String getErrMsg() {
        return this.errMsg;
    }

    public String getNamespace() {
        return namespace;
    }
}
