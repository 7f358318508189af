/*
 * Turns a service qualifier into a list of endpoints for a named local consumer, or into one
 * endpoint picked by weight. getServiceEndpoints splits the qualifier into provider and protocol
 * and asks Introspection for the consumer's cluster id. It then serves from an in-memory cache or
 * calls loadService, which reads a per-provider JSON table from the agent cache directory and
 * falls back to the setup path. loadFromFile records each file's modification time in fileMap. A
 * daemon thread started in afterPropertiesSet polls those times and evicts the matching cache
 * keys, so the next lookup rereads the file. afterPropertiesSet must run before any lookup,
 * because it creates the Introspection instance and the metric sender.
 */
package com.weltetor.foundation.disf;

import com.weltetor.metric.Counter;
import com.weltetor.metric.Metric;
import com.weltetor.metric.MetricBuilderFactory;
import com.weltetor.metric.Protocol;
import com.weltetor.metric.ProtocolFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class Discovery implements InitializingBean, DisposableBean {
	private static final Logger logger = LoggerFactory
			.getLogger(Discovery.class);
	/**
	 * Passed to Introspection in afterPropertiesSet; a blank value makes Introspection use
	 * ./.deploy.
	 */
	private String dotDeployDir;
	private Introspection introspection;
	/**
	 * Written by unEnvironment with the second '@'-separated part of a qualifier.
	 */
	private String environment;

	public void setDotDeployDir(String dotDeployDir) {
		this.dotDeployDir = dotDeployDir;
	}

	/**
	 * Key is clientName#provider/proto, e.g. "svc#a/b@pre/thrift". The value is the chosen
	 * config's endpoint list, or an empty list once both file reads failed. Either way the key is
	 * served from here until the refresher evicts it after a watched file changes.
	 */
	private Map<String, List<Endpoint>> cache = new ConcurrentHashMap<String, List<Endpoint>>();
	private static final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Maps a path to the modification time seen when loadFromFile last opened it; only files that
	 * exist are added.
	 */
	private Map<String, Long> fileMap = new ConcurrentHashMap<String,Long>();
	private Protocol metricSender;
	private Thread refresher;

	// 获取服务节点集
	public List<Endpoint> getServiceEndpoints(String qualifier, String name,
			String protocol, boolean env, String... blackList) {
		// Removes any "@env" part the caller passed; an environment suffix is added back below
		// only from the REGISTRY_ENVIRONMENT system property.
		String q = unEnvironment(qualifier);
		String clientName = name;
		// A blank name falls back to the first name listed in the self file that Introspection
		// read.
		if (StringUtils.isBlank(clientName)) {
			clientName = introspection.getDefaultName();
		}
		if (StringUtils.isBlank(clientName)) {
			logger.error("client name empty");
			return Collections.emptyList();
		}

		// Splits the qualifier without its suffix. "a/b/thrift" gives proto "thrift" and
		// provider "a/b", and q keeps its protocol. "a/b" with a blank protocol gives proto
		// "default" and q "a/b/default".
		String[] strs = q.split("/");

		String provider = null;
		String proto = null;
		if (Constants.SUPPORT_PROTOCOLS.contains(strs[strs.length - 1])) {
			proto = strs[strs.length - 1];
			provider = StringUtils.join(
					Arrays.asList(strs).subList(0, strs.length - 1), "/");
		} else {
			proto = StringUtils.isBlank(protocol) ? "default" : protocol;
			provider = q;
			q = q + "/" + proto;
		}

		String oldQualifier = null;
		String environment = System.getProperty("REGISTRY_ENVIRONMENT");
		// With env true and REGISTRY_ENVIRONMENT "pre", provider "a/b" becomes "a/b@pre" and q
		// "a/b/thrift@pre", while oldQualifier keeps "a/b/thrift" for the fallback below.
		if (StringUtils.isNotBlank(environment) && env) {
			oldQualifier = q;
			provider = provider + "@" + environment;
			q = q + "@" + environment;
		}

		// 基础数据由Introspection提供
		MetaEntry meta = introspection.getClusterMetaInfo(clientName);
		// Without a resolved consumer entry there is no cluster id to select a config, so nothing
		// is returned.
		if (meta == null) {
			return Collections.emptyList();
		}

		// The same key loadService stores under and the refresher evicts.
		String cacheKey = clientName + "#" + provider + "/" + proto;
		List<Endpoint> endpoints = Collections.emptyList();

		// 从缓存中获取服务节点列表
		if (cache.containsKey(cacheKey)) {
			// A hit can be an empty list cached by an earlier failed load.
			endpoints = cache.get(cacheKey);
		} else {
			List<Endpoint> eds = loadService(provider, clientName, proto,
					meta.getClusterId());
			if (CollectionUtils.isNotEmpty(eds)) {
				endpoints = eds;
			} else {
				// loadService returns null only when neither file gave a config, and only then is
				// the lookup retried without the environment suffix. The retry passes env false,
				// so it cannot recurse further; a non-null empty list is kept as is.
				if (eds == null && env && oldQualifier != null) {
					endpoints = getServiceEndpoints(oldQualifier, name,
							protocol, false, blackList);
				}
			}
		}

		// 过滤机器

		List<Endpoint> result = new ArrayList<>();
		// Entries are compared with Endpoint.toString(), so blacklist strings must match that
		// exact form.
		List<String> list = Arrays.asList(blackList);
		for (Endpoint endpoint : endpoints) {
			if ("disabled".equals(endpoint.getStatus())) {
				continue;
			}
			if (!list.contains(endpoint.toString())) {
				result.add(endpoint);
			}
		}
		// Example: if both endpoints are blacklisted, the first unfiltered endpoint is returned,
		// even when its status is disabled.
		if (result.isEmpty() && !endpoints.isEmpty()) { // 全部被过滤时，至少返回1台
			result.add(endpoints.get(0));
		}

		return result;
	}

	// load service with memory cache
	private List<Endpoint> loadService(String provider, String clientName,
			String proto, String clusterId) {
		// load from the agent cache directory
		String serviceFilePath = Constants.DISCOVERY_AGENT_CACHE_PATH
				+ clientName + "/__discovery-tables/" + provider + ".json";
		// Tries the agent cache directory first and then introspection's setup path; each failed
		// attempt sends a counter tagged with provider, cluster id and consumer.
		ServiceConf sc = loadFromFile(serviceFilePath, proto, clusterId);
		String qualifier = provider + "/" + proto;
		String cachekey = clientName + "#" + qualifier;
		if (sc == null) {
			Metric metric = new MetricBuilderFactory("metrics.example")
					.create(Counter.CounterBuilder.class)
					.name("lib.dynamicGet.agentDump-fail").tag("caller", provider)
					.tag("clusterId", clusterId).tag("source", clientName)
					.build();

			metricSender.send(metric);

			// 本地拿配置为空，尝试从setupPath里取
			serviceFilePath = introspection.getSetupPath() + clientName
					+ "/__discovery-tables/" + provider + ".json";
			sc = loadFromFile(serviceFilePath, proto, clusterId);

			if (sc == null) {

				Metric metric1 = new MetricBuilderFactory(
						"metrics.example")
						.create(Counter.CounterBuilder.class)
						.name("lib.dynamicGet.backUp-fail")
						.tag("caller", provider).tag("clusterId", clusterId)
						.tag("source", clientName).build();

				metricSender.send(metric1);

				// Caches an empty list so later calls skip the file reads, but returns null so
				// getServiceEndpoints can tell a failed load from an empty one.
				cache.put(cachekey, Collections.EMPTY_LIST);
				return null;
			} else {
				// loadFromFile left this config's map with only the requested proto as key, so the
				// lookup uses the caller's name, including "default".
				List<Endpoint> endpoints = sc.getEndpoints().get(proto);
				cache.put(cachekey, endpoints);
				return endpoints;
			}
		}
		List<Endpoint> endpoints = sc.getEndpoints().get(proto);
		cache.put(cachekey, endpoints);
		return endpoints;
	}

	@SuppressWarnings("unchecked")
	private ServiceConf loadFromFile(String serviceFilePath, String proto,
			String clusterId) {
		File serviceFile = new File(serviceFilePath);
		if (serviceFile.exists()) {
			// set file last modified
			fileMap.put(serviceFilePath, serviceFile.lastModified());

			try {
				// Nesting is cluster id, then an entry key, then a ServiceConf.
				Map<String, Map<String, ServiceConf>> conf = mapper
						.readValue(
								serviceFile,
								new TypeReference<Map<String, Map<String, ServiceConf>>>() {
								});
				if (!conf.containsKey(clusterId)) {
					return null;
				}
				// priority starts at 0, so if every matching config has a negative priority, the 0
				// bucket is missing and null is returned.
				int priority = 0;
				Map<Integer, List<ServiceConf>> clusterMap = new HashMap<Integer, List<ServiceConf>>();
				Iterator<Entry<String, ServiceConf>> it = conf.get(clusterId).entrySet()
						.iterator();
				while (it.hasNext()) {
					ServiceConf sc = it.next().getValue();
					String protocol = proto;
					// For "default" each config chooses its own protocol, and its endpoints are
					// then stored under "default" so the caller's lookup by proto still finds
					// them.
					if ("default".equals(proto)) {
						protocol = sc.getDefaultProtocol();
					}
					if (sc.getEndpoints().containsKey(protocol)) {
						Map<String, List<Endpoint>> map = new HashMap<String, List<Endpoint>>();
						map.put(proto, sc.getEndpoints().get(protocol));
						sc.setEndpoints(map);
						if (sc.getPriority() > priority) {
							priority = sc.getPriority();
						}
						if (clusterMap.containsKey(sc.getPriority())) {
							clusterMap.get(sc.getPriority()).add(sc);
						} else {
							List<ServiceConf> list = new ArrayList<ServiceConf>();
							list.add(sc);
							clusterMap.put(sc.getPriority(), list);
						}
					}
				}
				if (!clusterMap.containsKey(priority)) {
					return null;
				}
				// Example: matching configs with priorities 1, 2 and 2 give priority 2 and a
				// uniform random pick between the two.
				Random random = new Random();
				List<ServiceConf> list = clusterMap.get(priority);
				int index = random.nextInt(list.size());
				return list.get(index);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Example: "a/b@pre" returns "a/b" and stores "pre"; a qualifier without '@' is returned
	 * unchanged.
	 */
	private String unEnvironment(String qualifier) {
		String[] strs = qualifier.split("@");
		if (strs.length > 1) {
			environment = strs[1];
			return strs[0];
		}
		return qualifier;
	}

	// picks one endpoint from getServiceEndpoints by weight
	public Endpoint getServiceEndpoint(String qualifier, String name,
			String protocol, boolean env, String... blackList) {
		List<Endpoint> endpoints = getServiceEndpoints(qualifier, name,
				protocol, env, blackList);

		if (CollectionUtils.isNotEmpty(endpoints)) {
			int totalWeight = 0;
			for (Endpoint endpoint : endpoints) {
				totalWeight += endpoint.getWeight();
			}

			Random random = new Random();
			// all weights zero: every endpoint is as likely
			if (totalWeight == 0) {
				return endpoints.get(random.nextInt(endpoints.size()));
			}
			// Example: weights 1 and 3 give a total of 4; target 0 picks the first and 1 to 3 the
			// second, so each endpoint's odds are its weight over the total.
			int target = random.nextInt(totalWeight);

			for (Endpoint endpoint : endpoints) {
				if (target < endpoint.getWeight()) {
					return endpoint;
				}
				target -= endpoint.getWeight();
			}
		}

		// Reached when the filtered list is empty.
		return null;
	}

	/**
	 * Spring calls this after the properties are set. Introspection.init throws when no self file
	 * resolves, which fails bean initialization before the refresher starts.
	 */
	public void afterPropertiesSet() throws Exception {
		introspection = new Introspection();
		introspection.setDotDeployDir(dotDeployDir);
		introspection.init();
		metricSender = ProtocolFactory.create();

		// Polls every 5 seconds until destroy. Every Throwable is swallowed, so one bad pass never
		// ends the loop.
		refresher = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						for (Entry<String, Long> entry : fileMap.entrySet()) {
							String path = entry.getKey();
							File file = new File(path);
							if (file.exists()
									&& file.lastModified() != entry.getValue()) {
								String provider = StringUtils.removeEnd(StringUtils
										.substringAfter(path, "/__discovery-tables/"), ".json");

								for (String name : introspection
										.getConsumerNames()) {
									for (String protocol : Constants.SUPPORT_PROTOCOLS) {
										String cacheKey = name + "#" + provider
												+ "/" + protocol;
										cache.remove(cacheKey);
									}
								}
							}
						}
					} catch (Throwable e) {
					}

					try {
						Thread.sleep(5 * 1000L);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "service-file-refresher");
		// Daemon, so the poller does not keep the JVM alive.
		refresher.setDaemon(true);
		refresher.start();
	}

	/**
	 * The interrupt ends the loop at its next sleep; this needs afterPropertiesSet to have created
	 * the thread.
	 */
	public void destroy() {
		refresher.interrupt();
	}

	/**
	 * Jackson binding target for one entry of a discovery table; loadFromFile replaces its
	 * endpoints with a one-key map for the requested protocol.
	 */
	private static final class ServiceConf {
		/**
		 * This value is used to prioritize providers.
		 */
		private int priority;
		/**
		 * key:protocol, e.g. thrift, http.
		 */
		private Map<String, List<Endpoint>> endpoints;
		/**
		 * Protocol used when the requested protocol is default.
		 */
		private String defaultProtocol;

		private int version;

		public int getVersion() {
			return version;
		}

		public void setVersion(int version) {
			this.version = version;
		}

		public int getPriority() {
			return priority;
		}

		public void setPriority(int priority) {
			this.priority = priority;
		}

		public Map<String, List<Endpoint>> getEndpoints() {
			return endpoints;
		}

		public void setEndpoints(Map<String, List<Endpoint>> endpoints) {
			this.endpoints = endpoints;
		}

		public String getDefaultProtocol() {
			return defaultProtocol;
		}

		public void setDefaultProtocol(String defaultProtocol) {
			this.defaultProtocol = defaultProtocol;
		}
	}
}
