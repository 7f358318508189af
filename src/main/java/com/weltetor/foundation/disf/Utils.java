/*
 * Picks an IPv4 address for this host by scanning network interfaces, logging any failure and
 * returning null.
 */
package com.weltetor.foundation.disf;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

	private static final Logger logger = LoggerFactory.getLogger(Utils.class);

	/**
	 * The first non-loopback IPv4 address of this machine, else the local host's address; null
	 * when neither can be read.
	 */
	public static String getLocalIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			// The first match in the order the JDK enumerates interfaces and addresses wins, so a
			// multi-homed host's result follows that order.
			while (interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement()
						.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address
							&& !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
			// Reached only when no interface has a non-loopback IPv4 address, so the result may be
			// loopback or IPv6.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			logger.error("get local ip fail", e);
			return null;
		}
	}
}
