/*
 * Tells the HttpClient connection pool how long an idle connection may be reused. It reads the
 * response's Keep-Alive header: a timeout=N element gives N seconds, converted to milliseconds. If
 * the header has no usable timeout, the default given in milliseconds applies.
 */
package com.weltetor.apollo.common.http;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Keeps a pooled connection alive for the "timeout" the server's Keep-Alive header gives (in
 * seconds), or for the default time when the server gives none.
 */
public class HttpConnectionKeepAliveStrategy implements ConnectionKeepAliveStrategy {

    private final long defaultKeepAliveTimeMs;

    public HttpConnectionKeepAliveStrategy(long defaultKeepAliveTimeMs) {
        this.defaultKeepAliveTimeMs = defaultKeepAliveTimeMs;
    }

    @Override
    public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
        HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
        while (it.hasNext()) {
            HeaderElement element = it.nextElement();
            // Element names are matched without regard to case, and a timeout element without a
            // value is skipped.
            if ("timeout".equalsIgnoreCase(element.getName()) && element.getValue() != null) {
                try {
                    // "Keep-Alive: timeout=5, max=100" gives 5000 ms. A timeout that is not a
                    // number falls through to the next element and then to the default.
                    return Long.parseLong(element.getValue()) * 1000;
                } catch (NumberFormatException ignore) {
                }
            }
        }
        return defaultKeepAliveTimeMs;
    }
}
