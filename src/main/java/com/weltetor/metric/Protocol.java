/*
 * Sends one metric; close releases whatever the sending uses.
 */
package com.weltetor.metric;

import java.io.Closeable;

public interface Protocol extends Closeable {
    void send(Metric metric);
}
