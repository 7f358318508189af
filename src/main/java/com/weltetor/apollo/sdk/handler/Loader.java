package com.weltetor.apollo.sdk.handler;

import java.io.Closeable;

/**
 * @param <V> the value type.
 */
public interface Loader<V> extends Closeable {

    /**
     * Begins to watch and load values.
     *
     * @param callback The callback to load values.
     */
    void watch(Callback<V> callback);

    /**
     * Counterpart of watch(Callback). It is separate from close(), which Loader inherits from
     * Closeable; nothing here makes one imply the other.
     */
    void stopWatch();

    /**
     * The callback for loader to load values.
     *
     * @param <V> the value type.
     */
    interface Callback<V> {

        /**
         * When a name is added or modified, this method will be called.
         *
         * @param value value
         */
        void upserted(V value);

        /**
         * When a name is deleted, this method will be called.
         *
         * @param name name
         */
        void deleted(String name);

        /**
         * When there is some exception by calling {@link this.upserted} or
         * {@link this.deleted}, the loader should call this method.
         *
         * @param e      exception
         * @param messages other info
         */
        void error(Throwable e, String... messages);

        /**
         * This method will be called when an iteration is finished.
         * <p>
         * An iteration is every takes from loader source(e.g. http response)
         * and perform operations on each record(e.g. call {@link this.upserted} or
         * {@link this.deleted}).
         */
        void finished();
    }

}
