/*
 * Pairs a loaded value with its LoadStatus; neither can change after construction. The static
 * convert helpers unwrap a single bean (null gives null) or a collection into a new list of values
 * (a null collection gives null).
 */
package com.weltetor.apollo.sdk.handler.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Bean<V> {
    private final LoadStatus loadStatus;
    private final V object;

    public Bean(LoadStatus loadStatus, V object) {
        this.loadStatus = loadStatus;
        this.object = object;
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public V getObject() {
        return object;
    }

    public static <T> T convert(Bean<T> bean) {
        if(bean == null) {
            return null;
        }
        return bean.getObject();
    }

    public static <T> List<T> convert(Collection<Bean<T>> beans) {
        if(beans == null) {
            return null;
        }
        // The new list follows the collection's iteration order.
        List<T> result = new ArrayList<T>(beans.size());
        for(Bean<T> bean : beans) {
            result.add(bean.getObject());
        }
        return result;
    }
}
