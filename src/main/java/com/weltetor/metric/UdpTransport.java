/*
 * Sends each byte buffer as one UDP datagram. The target host and port are resolved once at
 * construction, and the socket is bound to any free local port.
 */
package com.weltetor.metric;

import com.google.common.base.Preconditions;
import com.google.common.net.HostAndPort;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdpTransport implements Transport {

    private static final Logger LOGGER = LoggerFactory.getLogger(UdpTransport.class);

    private DatagramSocket datagramSocket;
    private InetAddress inetAddress;
    private int port;

    public UdpTransport(final HostAndPort hostAndPort) {
        Preconditions.checkNotNull(hostAndPort);
        try {
            this.inetAddress = InetAddress.getByName(hostAndPort.getHostText());
            this.port = hostAndPort.getPort();
            // Any failure here, such as an unknown host, is rethrown as a RuntimeException.
            this.datagramSocket = new DatagramSocket();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void write(final byte[] buff) {
        Preconditions.checkArgument(buff != null && buff.length > 0);
        final DatagramPacket datagramPacket = new DatagramPacket(buff, buff.length, this.inetAddress, this.port);
        try {
            this.datagramSocket.send(datagramPacket);
        } catch (Exception e) {
            LOGGER.error("send metric failed:", e);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() throws IOException {
        if (this.datagramSocket != null) {
            this.datagramSocket.close();
        }
    }
}
