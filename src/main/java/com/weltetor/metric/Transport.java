/*
 * Moves encoded metric bytes out; flush pushes any buffered bytes.
 */
package com.weltetor.metric;

import java.io.Closeable;

public interface Transport extends Closeable {

    void write(final byte[] buff);

    void flush();
}
