package com.weltetor.foundation.disf;

import java.util.List;
import java.util.Map;

/**
 * Jackson-bound provider or consumer of a __self-metainfo.json file. A consumer's parentId is the
 * clusterId of the provider it runs in; endpoints are keyed by protocol.
 */
public class MetaEntry {

	private String name;
	private String clusterId;
	private String parentId;
	private String cuuid;
	private String odin;
	private String status;
	private Map<String, List<Endpoint>> endpoints;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClusterId() {
		return clusterId;
	}

	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getCuuid() {
		return cuuid;
	}

	public void setCuuid(String cuuid) {
		this.cuuid = cuuid;
	}

	public String getOdin() {
		return odin;
	}

	public void setOdin(String odin) {
		this.odin = odin;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Map<String, List<Endpoint>> getEndpoints() {
		return endpoints;
	}

	public void setEndpoints(Map<String, List<Endpoint>> endpoints) {
		this.endpoints = endpoints;
	}
}
