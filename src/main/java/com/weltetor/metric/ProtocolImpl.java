/*
 * Encodes a metric as newline-separated UTF-8 text and hands it to one transport, writing then
 * flushing on each send.
 */
package com.weltetor.metric;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtocolImpl implements Protocol {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProtocolImpl.class);

    private static final String LINE_SEP = "\n";

    private Transport transport;

    public ProtocolImpl(final Transport transport) {
        Preconditions.checkNotNull(transport);
        this.transport = transport;
    }

    /**
     * The layout is value, namespace/name, one key=value line per tag, then the aggregator with no
     * trailing newline. A counter app/req tagged host=a gives "1,1\napp/req\nhost=a\nc". Tag lines
     * follow the map's iteration order.
     */
    private byte[] encode(final Metric metric) {
        final StringBuilder sb = new StringBuilder(metric.getValue());
        sb.append(LINE_SEP);
        sb.append(String.format("%s/%s", metric.getNamespace(), metric.getName()));
        sb.append(LINE_SEP);
        for (final Map.Entry<String, String> tag : metric.getTags().entrySet()) {
            sb.append(tag.getKey());
            sb.append("=");
            sb.append(tag.getValue());
            sb.append(LINE_SEP);
        }
        sb.append(metric.getAggregatorName());
        return sb.toString().getBytes(Charsets.UTF_8);
    }

    @Override
    public void send(final Metric metric) {
        final byte[] buff = encode(metric);
        // flush follows every write, so a transport that buffers still sends each metric on its
        // own.
        this.transport.write(buff);
        this.transport.flush();
    }

    @Override
    public void close() throws IOException {
        if (this.transport != null) {
            this.transport.close();
        }
    }
}
