/*
 * Loads entries from the "namespaces" space. Each file yields a status holding only its name and
 * an empty list, and the file content is ignored.
 */
package com.weltetor.apollo.sdk.handler.loader;

import com.weltetor.apollo.sdk.handler.Loader;
import com.weltetor.apollo.sdk.handler.Reader;
import com.weltetor.apollo.sdk.handler.Scheduler;
import com.weltetor.apollo.sdk.model.status.NamespaceStatus;

import java.io.IOException;
import java.util.Collections;

public class NamespaceLoader extends BaseLoader<NamespaceStatus> implements Loader<NamespaceStatus> {
    public NamespaceLoader(Reader reader, Scheduler scheduler) {
        super(reader, "namespaces", scheduler);
    }

    @Override
    protected NamespaceStatus parse(String namespace, String content) throws IOException {
        return new NamespaceStatus(namespace, Collections.EMPTY_LIST);
    }
}
