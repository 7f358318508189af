/*
 * Spreads metrics over several protocols, always sending a given namespace/name series to the same
 * one, and closes them all together.
 */
package com.weltetor.metric;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

public class MultiTenantProtocol implements Protocol {

    private List<Protocol> protocolList;

    public MultiTenantProtocol(final List<Protocol> protocolList) {
        Preconditions.checkArgument(protocolList != null && protocolList.size() > 0);
        this.protocolList = protocolList;
    }

    public List<Protocol> getProtocolList() {
        return Lists.newArrayList(this.protocolList);
    }

    @Override
    public void send(final Metric metric) {
        // The remainder lies in (-size, size), so abs gives a valid index. A hash of -7 with three
        // protocols gives -1, then index 1.
        final Protocol delegate =
                this.protocolList.get(Math.abs(String.format("%s/%s", metric.getNamespace(), metric.getName())
                        .hashCode() % this.protocolList.size()));
        delegate.send(metric);
    }

    @Override
    public void close() throws IOException {
        for (final Protocol protocol : this.protocolList) {
            protocol.close();
        }
    }
}
