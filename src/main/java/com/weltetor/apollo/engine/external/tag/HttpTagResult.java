/*
 * Holds a tag service reply: a status code, an error map and a map from each tag name to its
 * answer. isOk compares the status with SUCCESS_CODE.
 */
package com.weltetor.apollo.engine.external.tag;

import java.util.Map;

@SuppressWarnings("unchecked")
public class HttpTagResult {
    private final static String EMPTY = "";
    public final static int SUCCESS_CODE = 10000;
    public final static int FAIL_CODE = 10001;

    private Map error;
    private int status;
    private Map<String, Object> value;

    public int getStatus() {
        return this.status;
    }

    public Map getError() {
        return this.error;
    }

    public Map<String, Object> getValue() {
        return this.value;
    }

    public boolean isOk() {
        return this.status == SUCCESS_CODE;
    }

    public boolean isEmpty() {
        return this.value == null || this.value.isEmpty();
    }

    /**
     * An empty-string value becomes null, so isEmpty reports true; any other value is cast to a
     * map, and a non-map throws ClassCastException.
     */
    public void setValue(Object values) {
        if (EMPTY.equals(values)) {
            this.value = null;
        } else {
            this.value = (Map<String, Object>) values;
        }
    }
}
