/*
 * Jackson binding target for a self-metainfo file: provider and consumer entries that
 * Introspection searches to resolve this process's consumer cluster.
 */
package com.weltetor.foundation.disf;

import java.util.List;

public class MetaInfo {

	private List<MetaEntry> providers;
	private List<MetaEntry> consumers;

	public List<MetaEntry> getProviders() {
		return providers;
	}

	public void setProviders(List<MetaEntry> providers) {
		this.providers = providers;
	}

	public List<MetaEntry> getConsumers() {
		return consumers;
	}

	public void setConsumers(List<MetaEntry> consumers) {
		this.consumers = consumers;
	}
}
