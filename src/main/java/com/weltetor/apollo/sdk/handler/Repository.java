package com.weltetor.apollo.sdk.handler;

import java.io.Closeable;
import java.util.List;

/**
 * 仓库
 *
 * @param <V>
 */
public interface Repository<V> extends Closeable {

    /**
     * Stores the value of the key.
     *
     * @param value value to store
     */
    void put(V value);


    /**
     * Gets the related value of the name.
     *
     * @param name name
     * @return value, null if there is no relation
     */
    V get(String name);


    /**
     * Gets a collections of all values to be searched.
     *
     * @return an immutable list is preferred
     */
    List<V> values();

    /**
     * Whether this repository contains the name.
     *
     * @param name spaceName
     * @return true/false
     */
    boolean contains(String name);

    /**
     * Gets the storage size of the repository.
     *
     * @return size
     */
    int size();

    /**
     * Deletes the key.
     *
     * @param name name of toggle to be deleted
     */
    void delete(String name);
}
