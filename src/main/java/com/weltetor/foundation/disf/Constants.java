/*
 * Fixed values for discovery: the agent cache directory, the local consumer-registration URL, the
 * default protocol name, and the protocol suffixes accepted at the end of qualifiers.
 */
package com.weltetor.foundation.disf;

import java.util.Arrays;
import java.util.List;

public class Constants {
	public static final String DISCOVERY_AGENT_CACHE_PATH = "/home/appuser/.services/disf/";

	public static final String LOCAL_DISCOVERY_CONSUMER_UP_URL = "http://127.0.0.1:18500/disf/service/up";

	public static final String DISCOVERY_DEFAULT_PROTOCOL = "default";

	public static final List<String> SUPPORT_PROTOCOLS = Arrays.asList("http",
			"thrift", "default", "redis", "mc", "mysql", "pb", "beanstalk",
			"kafka");

}
