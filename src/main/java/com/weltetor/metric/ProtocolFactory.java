/*
 * Builds the sending protocol from a server list file with one host:port per line. Each line
 * becomes a UDP transport wrapped in ProtocolImpl. All of them go into one MultiTenantProtocol in
 * file order, which fixes the index each series hashes to.
 */
package com.weltetor.metric;

import com.google.common.collect.Lists;
import com.google.common.net.HostAndPort;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtocolFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProtocolFactory.class);

    private static final String DEFAULT_SERVER_FILE_PATH = "/home/appuser/statsd-client/server-list.txt";

    public static Protocol create() {
        return create(DEFAULT_SERVER_FILE_PATH);
    }

    public static Protocol create(final String serverListFilePath) {
        final List<Protocol> protocolList = Lists.newArrayList();
        try {
            // Reordering, adding or removing lines changes which server each namespace/name series
            // goes to.
            for (final HostAndPort hostAndPort : loadServerList(serverListFilePath)) {
                final Transport transport = new UdpTransport(hostAndPort);
                protocolList.add(new ProtocolImpl(transport));
            }
        } catch (RuntimeException e) {
            // The sockets opened for earlier lines are closed before the failure is passed on.
            try {
                new MultiTenantProtocol(protocolList).close();
            } catch (IOException closeError) {
                LOGGER.error("failed to close protocol:", closeError);
            }
            throw e;
        }
        return new MultiTenantProtocol(protocolList);
    }

    private static List<HostAndPort> loadServerList(String serverListFilePath) {
        final List<HostAndPort> result = Lists.newArrayList();
        FileReader fileReader = null;
        try {
            // Closing fileReader in finally also releases the file behind bufferedReader, which
            // wraps it.
            fileReader = new FileReader(serverListFilePath);
            final BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Every line is parsed, with no trimming or skipping. A line without a port parses
                // here but fails when UdpTransport asks for the port.
                result.add(HostAndPort.fromString(line));
            }
            if (result.size() == 0) {
                throw new RuntimeException("empty server list");
            }
            return result;
        } catch (Exception e) {
            // All failures, including the empty-list one above, leave as a RuntimeException with
            // the cause attached.
            throw new RuntimeException("failed to load server list:", e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    LOGGER.error("failed to close file:", e);
                }
            }
        }
    }
}
