/*
 * Wraps one unconnected datagram socket that sends each message as a single UDP packet to a fixed
 * host and port. The address is resolved once, when the sender is constructed. Nothing is ever
 * read back, so the socket timeout only affects receives.
 */
package com.weltetor.apollo.sdk.handler.reporter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

public class UDPSender {

    private DatagramSocket datagramSocket;
    private final SocketAddress socketAddress;

    public UDPSender(String udpServerADDR, int udpServerPort, int soTimeoutMS) throws SocketException{
        this.socketAddress = new InetSocketAddress(udpServerADDR, udpServerPort);
        datagramSocket = new DatagramSocket();
        datagramSocket.setSoTimeout(soTimeoutMS);
        // Requests a 10 MiB send buffer; the operating system may grant less.
        datagramSocket.setSendBufferSize(10 * 1024 * 1024); // 10M
    }

    public void sendMessage(String message) throws IOException {
        // Encodes with the platform default charset, and the whole string must fit in one
        // datagram.
        byte[] buffer =  message.getBytes();
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length, socketAddress);
        // Any send failure is thrown to the caller as an IOException.
        datagramSocket.send(packet);
    }

    public void close() {
        datagramSocket.close();

    }
}
