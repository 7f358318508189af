/*
 * Loads this process's own identity. service.json under the deploy directory fills myService, and
 * the names in __self.json and its override file are resolved to consumer entries with cluster
 * ids, which are kept in my. setupSelf looks for each name's self-metainfo file first in the agent
 * cache directory and then under the setup path, matching by name, cuuid or local IP. It asks the
 * local agent over HTTP to register a name whose agent file is absent. Every file read records its
 * modification time in filesMap. After the first valid init, a daemon thread polls those times and
 * reruns init when one changes. Discovery reads the results through getClusterMetaInfo,
 * getConsumerNames, getDefaultName and getSetupPath.
 */
package com.weltetor.foundation.disf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Introspection {

	private static final Logger logger = LoggerFactory
			.getLogger(Introspection.class);

	/**
	 * First entry of "names" in __self.json; the override file does not set it.
	 */
	private String defaultName;
	/**
	 * APPPATH, or else the deploy directory's parent, followed by "/__naming__/"; it is reassigned
	 * on each init.
	 */
	private String setupPath;
	private String dotDeployDir;

	public void setDotDeployDir(String dotDeployDir) {
		this.dotDeployDir = dotDeployDir;
	}

	/**
	 * Raw keys of service.json plus the defaults from normalizeMyService; getMyService adds more
	 * keys.
	 */
	private Map myService = new ConcurrentHashMap<>();
	/**
	 * From service.json. When set, register uses it as the query parameter and setupSelf tries
	 * cuuid matching.
	 */
	private String cuuid;
	/**
	 * Name to resolved consumer entry. Entries are never removed, and setupSelf skips names
	 * already present (counting them as resolved), so re-runs of init do not replace them.
	 */
	private Map<String, MetaEntry> my = new ConcurrentHashMap<String, MetaEntry>();
	/**
	 * Per-name provider and alias lists from the self file, sent in the body by register.
	 */
	private Map<String, List<String>> selfProvidersMap = new ConcurrentHashMap<String, List<String>>();
	private Map<String, List<String>> selfAliasesMap = new ConcurrentHashMap<String, List<String>>();
	/**
	 * Path to the last seen modification time. A missing agent-cache meta file is stored as 0, so
	 * creating it later counts as a change.
	 */
	private Map<String, Long> filesMap = new ConcurrentHashMap<String, Long>();
	private static final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Set once the refresher thread starts, so reruns of init from that thread do not start
	 * another.
	 */
	private volatile boolean init;

	/**
	 * May run again from the refresher. Each run rereads the files and reassigns setupPath and
	 * service.json keys, while entries already in my persist.
	 */
	public void init() throws Exception {

		// 集群服务数据
		if (StringUtils.isBlank(dotDeployDir)) {
			dotDeployDir = "./.deploy";
		}
		if (logger.isInfoEnabled()) {
			logger.info("dotDeployDir path is {}", dotDeployDir);
		}
		String serviceFilePath = dotDeployDir + "/service.json";
		// A missing or unparsable service.json only logs a warning, and the defaults are still
		// applied.
		Map serviceMap = parseJsonFile(serviceFilePath);
		if (serviceMap == null) {
			logger.warn("failed to parse service.json");
		} else {
			myService.putAll(serviceMap);
			if (myService.containsKey("cuuid")) {
				cuuid = myService.get("cuuid").toString();
			}
		}
		normalizeMyService();

		// 拿自身name，并通知上游数据订阅，并获取订阅文件
		if (isDynamicOn()) {
			boolean valid = false;
			// Example: with APPPATH unset and dotDeployDir "/srv/app/.deploy", setupPath becomes
			// "/srv/app/__naming__/".
			String path = System.getProperty("APPPATH");
			if (StringUtils.isBlank(path)) {
				path = new File(dotDeployDir).getParent();
			}
			setupPath = path + "/__naming__/";

			String selfJsonFilePath = setupPath + "__self.json";
			Map map = parseJsonFile(selfJsonFilePath);
			if (map != null) {
				if (map.containsKey("names")) {
					Object obj = map.get("names");
					if (obj instanceof List && !((List<?>) obj).isEmpty()) {
						List<String> names = (List<String>) obj;
						defaultName = names.get(0);
					}
				}
				if (!setupSelf(map)) {
					logger.error("introspection invalid");
				} else {
					valid = true;
				}
			}

			// Read after the main file; names already resolved there are skipped by setupSelf and
			// counted as resolved.
			selfJsonFilePath = setupPath + "/__self.json.override";
			map = parseJsonFile(selfJsonFilePath);
			if (map != null) {
				if (!setupSelf(map)) {
					logger.error("introspection invalid");
				} else {
					valid = true;
				}
			}

			// Either file resolving fully is enough; when both are absent or unresolved, init
			// throws.
			if (!valid) {
				throw new Exception("dynamic introspection invalid");
			}

			if (!init) {
				init = true;
				// Errors from a rerun are logged for each file, and polling continues.
				Thread refresher = new Thread(new Runnable() {

					@Override
					public void run() {
						while (true) {
							for (Entry<String, Long> entry : filesMap
									.entrySet()) {
								try {
									File file = new File(entry.getKey());
									if (file.exists()
											&& file.lastModified() != entry
													.getValue()) {
										init();
									}
								} catch (Throwable e) {
									logger.error("refresh introspection fail", e);
								}
							}

							try {
								Thread.sleep(5 * 1000L);
							} catch (InterruptedException e) {
							}
						}
					}
				}, "self-meta-refresher");
				refresher.setDaemon(true);
				refresher.start();
			}
		}
	}

	/**
	 * Returns true only when every name in "names" is in my, counting names already present. A
	 * missing or non-list "names" gives false, and an empty list gives true.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean setupSelf(Map map) {

		if (map.containsKey("names")) {
			Object obj = map.get("names");
			if (obj instanceof List) {
				List<String> names = (List<String>) obj;

				List<String> selfProviders = new ArrayList<String>();
				List<String> selfAliases = new ArrayList<String>();

				// providers and aliases default to empty lists when they are absent or not lists.
				if (map.containsKey("providers")) {
					Object providers = map.get("providers");
					if (providers instanceof List) {
						selfProviders = (List<String>) providers;
					}
				}

				if (map.containsKey("aliases")) {
					Object aliases = map.get("aliases");
					if (aliases instanceof List) {
						selfAliases = (List<String>) aliases;
					}
				}

				int cnt = 0;
				for (String name : names) {
					// 已经处理过了
					if (my.containsKey(name)) {
						logger.warn("name exist {}", name);
						cnt++;
						continue;
					}

					String metaFilePath = Constants.DISCOVERY_AGENT_CACHE_PATH
							+ name + "/__self-metainfo.json";
					File metaFile = new File(metaFilePath);

					// Stored before lookup so register can send providers and aliases for this name.
					selfProvidersMap.put(name, selfProviders);
					selfAliasesMap.put(name, selfAliases);

					if (metaFile.exists()) {
						filesMap.put(metaFilePath, metaFile.lastModified());
						MetaInfo metaInfo;
						try {
							metaInfo = mapper
									.readValue(metaFile, MetaInfo.class);

							if (metaInfo.getConsumers() != null) {
								for (MetaEntry consumer : metaInfo
										.getConsumers()) {
									if (name.equals(consumer.getName())) {
										if (StringUtils.isNotBlank(consumer
												.getClusterId())) {
											my.put(name, consumer);
											break;
										}
									}
								}
							}
							if (my.containsKey(name)) {
								cnt++;
								continue;
							}
						} catch (Exception e1) {
							logger.error("parse metainfo.json fail", e1);
							// Failing to parse either meta file ends the whole setup with false,
							// and entries already put in my stay.
							return false;
						}
					} else {

						// file not exist, set filesMap 0
						filesMap.put(metaFilePath, 0L);

						register(name);
					}

					metaFilePath = setupPath + name + "/__self-metainfo.json";
					metaFile = new File(metaFilePath);
					// Without a setup-path file the name stays unresolved, so the final count
					// falls short.
					if (!metaFile.exists()) {
						continue;
					}
					filesMap.put(metaFilePath, metaFile.lastModified());

					MetaInfo metaInfo;
					try {
						metaInfo = mapper.readValue(metaFile, MetaInfo.class);

						// The guard checks the cuuid field read from service.json, but a consumer
						// matches on the "cuuid" key of the self-file map.
						if (StringUtils.isNotBlank(cuuid)
								&& CollectionUtils.isNotEmpty(metaInfo
										.getConsumers())) {
							for (MetaEntry consumer : metaInfo.getConsumers()) {
								if (name.equals(consumer.getName())) {
									if (consumer.getCuuid() != null && consumer
											.getCuuid().equals(map.get("cuuid"))) {
										my.put(name, consumer);
										break;
									}
								}
							}
							if (my.containsKey(name)) {
								cnt++;
								continue;
							}
						}

						if (CollectionUtils.isNotEmpty(metaInfo.getProviders())
								&& CollectionUtils.isNotEmpty(metaInfo
										.getConsumers())) {
							// Finds the provider cluster this host belongs to by local IP, then
							// accepts consumers whose parentId is that cluster and whose name is
							// in names. This can resolve several names at once and returns true as
							// soon as the count reaches names.size(). If no provider endpoint has
							// the local IP, the whole setup fails.
							String ip = Utils.getLocalIp();
							if (StringUtils.isNotBlank(ip)) {
								String parentId = null;
								// stop at the first provider endpoint with the local ip
								providerLoop:
								for (MetaEntry provider : metaInfo
										.getProviders()) {
									for (Entry<String, List<Endpoint>> entry : provider
											.getEndpoints().entrySet()) {
										for (Endpoint endpoint : entry
												.getValue()) {
											if (ip.equals(endpoint.getIp())) {
												parentId = provider
														.getClusterId();
												break providerLoop;
											}
										}
									}
								}
								if (parentId == null) {
									return false;
								}
								for (MetaEntry consumer : metaInfo
										.getConsumers()) {
									if (parentId.equals(consumer.getParentId())
											&& names.contains(consumer
													.getName())) {
										if (StringUtils.isNotBlank(consumer
												.getClusterId())) {
											my.put(consumer.getName(), consumer);
											cnt++;
											if (cnt == names.size()) {
												return true;
											}
										}
									}
								}
							}

						} else if (CollectionUtils.isNotEmpty(metaInfo
								.getConsumers())) {
							// Without providers, a consumer with this name is accepted only if one
							// of its endpoints has the local IP. The inner break leaves that
							// endpoint list, and the check below leaves the protocol map.
							for (MetaEntry consumer : metaInfo.getConsumers()) {
								if (name.equals(consumer.getName())) {
									if (MapUtils.isNotEmpty(consumer
											.getEndpoints())) {
										String ip = Utils.getLocalIp();
										if (StringUtils.isNotBlank(ip)) {
											for (Entry<String, List<Endpoint>> entry : consumer
													.getEndpoints().entrySet()) {
												for (Endpoint endpoint : entry
														.getValue()) {
													if (ip.equals(endpoint
															.getIp())) {
														cnt++;
														my.put(consumer
																.getName(),
																consumer);
														break;
													}
												}
												if (my.containsKey(consumer
														.getName())) {
													break;
												}
											}
										}
									}
								}
							}
						}

					} catch (IOException e) {
						logger.error("parse metainfo.json fail", e);
						return false;
					}
				}
				if (cnt == names.size()) {
					return true;
				}
			}
		}
		return false;
	}

	private void normalizeMyService() {
		if (myService == null) {
			return;
		}
		// Defaults only fill missing keys. Namespace is built as cluster + "." + service_name, so
		// "c1" and "svc" give "c1.svc"; without both, getMyService takes the consumer's odin.
		if (myService.get("lidc") == null) {
			myService.put("lidc", "LIDC1");
		}
		if (myService.get("level") == null) {
			myService.put("level", "level0");
		}
		if (myService.get("namespace") == null && myService.get("cluster") != null
				&& myService.get("service_name") != null) {
			myService.put("namespace", myService.get("cluster") + "."
					+ myService.get("service_name"));
		}
	}

	public boolean isDynamicOn() {
		return true;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Map parseJsonFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			filesMap.put(path, file.lastModified());
			// from file
			try {
				return mapper.readValue(file, Map.class);
			} catch (Exception e) {
				logger.error("parese service.json fail", e);
				return null;
			}
		}
		return null;
	}

	/**
	 * An unknown name gives null. A disabled entry triggers a blocking register call on every
	 * lookup, and the entry is still returned.
	 */
	public MetaEntry getClusterMetaInfo(String name) {
		if (my.containsKey(name)) {
			MetaEntry consumer = my.get(name);
			if ("disabled".equals(consumer.getStatus())) {
				register(name);
			}
			return consumer;
		}
		return null;
	}

	/**
	 * Live key view of my, which Discovery's refresher iterates while init may add names.
	 */
	public Set<String> getConsumerNames() {
		return my.keySet();
	}

	/**
	 * Posts {"names":[name],"providers":...,"aliases":...} as JSON to the agent's up URL, which
	 * the FORCE_DISCOVERY_CONSUMER_UP_URL system property can override. The query carries cuuid
	 * when known, otherwise the local IP. Success needs HTTP 200 and an errno of "0", compared as
	 * text so a number or a string works. URL and I/O failures are only logged.
	 */
	private void register(String name) {
		String url = System.getProperty("FORCE_DISCOVERY_CONSUMER_UP_URL",
				Constants.LOCAL_DISCOVERY_CONSUMER_UP_URL);
		if (StringUtils.isBlank(url)) {
			url = Constants.LOCAL_DISCOVERY_CONSUMER_UP_URL;
		}

		Map<String, List<String>> params = new HashMap<String, List<String>>();
		params.put("names", Arrays.asList(name));
		params.put("providers", selfProvidersMap.get(name));
		params.put("aliases", selfAliasesMap.get(name));

		URL consumerup = null;
		HttpURLConnection conn = null;

		if (cuuid != null) {
			url = url + "?cuuid=" + cuuid;
		} else {
			url = url + "?ip=" + Utils.getLocalIp();
		}

		try {

			consumerup = new URL(url);
			conn = (HttpURLConnection) consumerup
					.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			mapper.writeValue(os, params);

			os.flush();

			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				@SuppressWarnings("unchecked")
				Map<String, Object> result = mapper.readValue(is, Map.class);

				Object errno = result.get("errno");
				if (errno != null && errno.toString().equals("0")) {
					if (logger.isInfoEnabled()) {
						logger.info("regist success, name is {}", name);
					}
				} else {
					logger.error("regist fail, name is {},errno is {}", name,
							errno);
				}
				is.close();
			} else {
				logger.error("regist fail,http code is {}, name is {}",
						conn.getResponseCode(), name);
			}

			os.close();
		} catch (MalformedURLException e) {
			logger.error("consumer up url invalid", e);
		} catch (IOException e) {
			logger.error("consumer up error", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Returns the live myService map. Values taken from the default consumer fill namespace and
	 * service_name only when those keys are missing, while "name" is overwritten on each call.
	 */
	public Map getMyService() {
		if (myService == null && my == null) {
			return null;
		}
		normalizeMyService();
		if (defaultName != null && my.containsKey(defaultName)) {
			MetaEntry consumer = my.get(defaultName);
			if (!myService.containsKey("namespace")) {
				myService.put("namespace", consumer.getOdin());
			}
			if (!myService.containsKey("service_name")) {
				myService.put("service_name", consumer.getName());
			}
			myService.put("name", consumer.getName());
		}
		return myService;
	}

	public String getMyServiceName() {
		Map service = getMyService();
		if (service != null) {
			// ObjectUtils.toString gives "" when service_name is missing.
			return ObjectUtils.toString(service.get("service_name"));
		}
		return "";
	}

	public String getDefaultName() {
		return defaultName;
	}

	public String getSetupPath() {
		return setupPath;
	}

}
