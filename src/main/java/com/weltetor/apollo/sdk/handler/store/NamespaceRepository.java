/*
 * Repository of namespace statuses keyed by namespace name under the space "apollo/ns". It starts
 * watching its loader inside the constructor, so loader callbacks can reach put before
 * construction finishes.
 */
package com.weltetor.apollo.sdk.handler.store;

import com.weltetor.apollo.sdk.handler.Loader;
import com.weltetor.apollo.sdk.handler.Reporter;
import com.weltetor.apollo.sdk.handler.Repository;
import com.weltetor.apollo.sdk.model.status.NamespaceStatus;

public class NamespaceRepository extends BaseRepository<NamespaceStatus> implements Repository<NamespaceStatus> {

    public NamespaceRepository(Loader<NamespaceStatus> loader, Reporter reporter) {
        super(loader, reporter, "apollo/ns");
        startWatch();
    }

    @Override
    public void put(NamespaceStatus namespaceStatus) {
        logger.info("Put namespace: {}", namespaceStatus.getName());
        // The version is always 0, so the load version reported for namespaces never changes.
        put(namespaceStatus, namespaceStatus.getName(), 0);
    }

    @Override
    protected void handlerError(Throwable t, String... args) {
        // args[0] is the namespace name; called with no args, this throws
        // ArrayIndexOutOfBoundsException.
        String errorMsg = "Failed load namespace: " + args[0];
        logger.error(errorMsg, t);
        reporter.reportError(errorMsg);
    }
}
