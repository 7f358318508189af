package com.weltetor.foundation.disf;

/**
 * Jackson-bound node of a discovery table or metainfo file; toString() gives "ip:port", the form
 * black lists name a node by.
 */
public class Endpoint {

	private String ip;
	private int port;
	private int weight;
	private String status;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return ip + ":" + port;
	}
}
