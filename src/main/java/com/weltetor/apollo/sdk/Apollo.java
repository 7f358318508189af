/*
 * Static entry point that wires a reporter, a file-backed repository container, and toggle,
 * configuration and degrade handlers once, then answers every lookup through them. A public init
 * builds the parts in dependency order and hands them to the protected init, which stores them in
 * static fields and sets the initialized flag last. The lookup methods check that flag and return
 * a default or invalid result while it is false. Config-change callbacks need a separate
 * initConfigCallback after init. close tears the parts down and clears the flag so init can run
 * again.
 */
package com.weltetor.apollo.sdk;

import com.weltetor.apollo.engine.ApolloEngine;
import com.weltetor.apollo.engine.Engine;
import com.weltetor.apollo.engine.EngineConfiguration;
import com.weltetor.apollo.sdk.callback.ConfigCallbackExecutor;
import com.weltetor.apollo.sdk.callback.ConfigChangeCallback;
import com.weltetor.apollo.sdk.common.SystemHelper;
import com.weltetor.apollo.sdk.handler.ConfHandler;
import com.weltetor.apollo.sdk.handler.DegradeHandler;
import com.weltetor.apollo.sdk.handler.Reader;
import com.weltetor.apollo.sdk.handler.Reporter;
import com.weltetor.apollo.sdk.handler.Sampler;
import com.weltetor.apollo.sdk.handler.ToggleHandler;
import com.weltetor.apollo.sdk.handler.file.FileReader;
import com.weltetor.apollo.sdk.handler.reporter.AgentReporter;
import com.weltetor.apollo.sdk.handler.reporter.UDPSender;
import com.weltetor.apollo.sdk.handler.reporter.sampler.RateLimitSampler;
import com.weltetor.apollo.sdk.handler.store.NamespaceRepository;
import com.weltetor.apollo.sdk.handler.store.RepositoryContainer;
import com.weltetor.apollo.sdk.handler.store.ToggleRepository;
import com.weltetor.apollo.sdk.handler.store.UserGroupRepository;
import com.weltetor.apollo.sdk.listener.ConfigListener;
import com.weltetor.apollo.sdk.log.DyeingLogUtil;
import com.weltetor.apollo.sdk.log.DyeingLogger;
import com.weltetor.apollo.sdk.model.api.ConfResult;
import com.weltetor.apollo.sdk.model.api.DefaultFeatureToggle;
import com.weltetor.apollo.sdk.model.api.DegradeResult;
import com.weltetor.apollo.sdk.model.api.MultiConfResult;
import com.weltetor.apollo.sdk.model.api.MultipleToggles;
import com.weltetor.apollo.sdk.model.api.NamespaceConfResult;

import java.io.IOException;
import java.net.SocketException;
import java.nio.file.Paths;

import org.apache.commons.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Apollo {

	/**
	 * Volatile so that unsynchronized lookups that read true also see the handler fields init
	 * assigned before setting it.
	 */
	private static volatile boolean initialized = false;
	private static final Logger LOGGER = LoggerFactory.getLogger(Apollo.class);
	private static ToggleHandler toggleHandler;
	private static ConfHandler confHandler;
	private static DegradeHandler degradeHandler;
	private static RepositoryContainer repositoryContainer;
	private static Reporter reporter;
	private static String instanceName;
	/**
	 * Created only by initConfigCallback and null until then; addConfigCallback drops
	 * registrations while it is null.
	 */
	private static ConfigCallbackExecutor configCallbackExecutor = null;

	private Apollo() {
	}

	/**
	 * 支持自动初始化，默认开启usingUnifiedSaltedHash
	 */
	public static synchronized void autoInit() throws Exception {
		// Uses the OS-dependent store path, no dyeing logger, unified salted hash on and the host
		// name as instance; a call after a successful init only logs a warning.
		init(SystemHelper.getFileStorePathByOS(), null, true, SystemHelper.getHostName());
	}

	/**
	 * 开启回调，必须在 autoInit 或者 init 方法之后调用
	 *
	 * @throws Exception
	 */
	public static synchronized void initConfigCallback() throws Exception {
		// Creates the executor at most once per init/close cycle, and repeated calls keep the
		// existing one. It needs repositoryContainer from init, because the executor is attached
		// to it; before init that field is null and the call throws NullPointerException.
		if(configCallbackExecutor == null) {
			configCallbackExecutor = new ConfigCallbackExecutor();
			repositoryContainer.setConfigCallbackExecutor(configCallbackExecutor);
		}
	}

	/**
	 * usingUnifiedSaltedHash 是否开启统一hash策略
	 */
	public static synchronized void init(boolean usingUnifiedSaltedHash) throws Exception {
		init(SystemHelper.getFileStorePathByOS(), null, usingUnifiedSaltedHash, SystemHelper.getHostName());
	}

	public static synchronized void init(String storePath, DyeingLogger dyeingLogger, boolean usingUnifiedSaltedHash, String instance)
			throws Exception {
		// Checked before anything is built, so a repeated init creates no samplers, senders or
		// readers.
		if (initialized) {
			LOGGER.warn("Already initialized");
			return;
		}

		// Separate rate-limited samplers for change-notify reports and access-log reports, both
		// handed to the one reporter.
		Sampler notifySampler = new RateLimitSampler(Constants.REPORT_REQUIRE_NOTIFY_FREQUENCY);
		Sampler accessLogSampler = new RateLimitSampler(Constants.REPORT_ACCESS_LOG_FREQUENCY);
		// These locals shadow the static fields of the same names; the statics are set only in the
		// seven-argument init. If any constructor here throws, the flag and the statics stay
		// untouched.
		Reporter reporter = createReporter(notifySampler, accessLogSampler);
        Reader reader = new FileReader(Paths.get(storePath));
		EngineConfiguration configuration = EngineConfiguration.create();
		// The container gets the same reporter and engine configuration that the toggle handler's
		// engine is built with below, so toggles, confs and degrades all read repositories this
		// container owns.
		RepositoryContainer repositoryContainer = new RepositoryContainer(reporter, reader, configuration, usingUnifiedSaltedHash);
		ConfHandler confHandler = createConfHandler(reporter, repositoryContainer);
		ToggleHandler toggleHandler = createToggleHandler(reporter, repositoryContainer, configuration);
		// Degrade lookups read from the toggle repository rather than a repository of their own.
		DegradeHandler degradeHandler = new DegradeHandler(reporter, repositoryContainer.getToggleRepository());
		init(reporter, repositoryContainer, toggleHandler, confHandler, degradeHandler, dyeingLogger, instance);
	}

	/**
	 * Takes already-built parts, so any caller with protected access can supply its own; it
	 * repeats the flag check because it can be reached without the public overloads.
	 */
	protected static synchronized void init(Reporter reporter, RepositoryContainer repositoryContainer,
											ToggleHandler toggleHandler, ConfHandler confHandler,
											DegradeHandler degradeHandler,
											DyeingLogger dyeingLogger, String instance) {
		if (initialized) {
			LOGGER.warn("Already initialized");
			return;
		}

		LOGGER.info("Initializing");

		Apollo.reporter = reporter;
		Apollo.repositoryContainer = repositoryContainer;
		Apollo.toggleHandler = toggleHandler;
		Apollo.confHandler = confHandler;
		Apollo.degradeHandler = degradeHandler;
		Apollo.instanceName = instance;
		// Receives null from autoInit and the overloads that take no dyeing logger.
		DyeingLogUtil.init(dyeingLogger);

		LOGGER.info("Initialized");

		// Set last: a lookup that reads true from the volatile flag is then guaranteed to see
		// every field assigned above.
		initialized = true;
	}

	public static FeatureToggle getToggleByName(String name, ApolloUser user) {
		if (!Apollo.isInitialized()) {
			// The user must be non-null even before init, since its id fills the default toggle.
			return new DefaultFeatureToggle(name, user.getId());
		}
		return Apollo.toggleHandler.getToggleByName(name, user);
	}

	public static MultipleToggles getMultipleToggles(String[] names, ApolloUser apolloUser) {
		if (!Apollo.isInitialized()) {
			// The Default variant is returned whatever names or namespace are passed.
			return new MultipleToggles.Default();
		}
		return Apollo.toggleHandler.getMultipleToggles(names, apolloUser);
	}

	public static MultipleToggles getTogglesByNamespace(String namespace, ApolloUser user) {
		if (!Apollo.isInitialized()) {
			return new MultipleToggles.Default();
		}
		return Apollo.toggleHandler.getTogglesByNamespace(namespace, user);
	}

	public static ConfResult getConf(String namespace, String config, String key) {
		if (!Apollo.isInitialized()) {
			return ConfResult.createFalseResult("apollo is not initialized");
		}
		// Keyed by the instance name stored at init, which is the host name unless an overload
		// supplied one.
		return Apollo.confHandler.getConf(namespace, config, key, instanceName);
	}

	public static MultiConfResult getAllConfs(String namespace, String config) {
		// Reads instanceName before any flag check; before init it is null, but the three-argument
		// overload returns the invalid result anyway.
		return getAllConfs(namespace, config, instanceName);
	}

	public static MultiConfResult getAllConfs(String namespace, String config, String instance) {
		if (!Apollo.isInitialized()) {
			return MultiConfResult.createInvalidResult(namespace, config, "apollo is not initialized");
		}
		return Apollo.confHandler.getAllConfs(namespace, config, instance);
	}

	public static NamespaceConfResult getAllConfsByNamespace(String namespace) {
		if (!Apollo.isInitialized()) {
			return NamespaceConfResult.createInvalidResult(namespace, "apollo is not initialized");
		}
		return Apollo.confHandler.getAllConfsByNamespace(namespace, instanceName);
	}

	public static ConfigListener getConfigListener(String namespace, String config) {
		// Before init, a listener that is never notified stands in as the default.
		if (!Apollo.isInitialized()) {
			return new ConfigListener();
		}
		return repositoryContainer.getConfigListener(namespace, config);
	}

	/**
	 * Closes the toggle handler, repository container and reporter in that order, then shuts down
	 * the callback executor if one was started. An IOException from any close skips the remaining
	 * steps and leaves initialized true.
	 */
	public static synchronized void close() throws IOException {
		if (!isInitialized()) {
			return;
		}

		toggleHandler.close();
		repositoryContainer.close();
		reporter.close();
		if(configCallbackExecutor!=null) {
			configCallbackExecutor.shutDown();
			// Cleared so that after a later init, initConfigCallback must run again to get a fresh
			// executor.
			configCallbackExecutor = null;
		}
		// The static parts stay referenced after this, but lookups stop using them because the
		// flag is false; getRepositoryContainer still returns the closed container.
		initialized = false;

		LOGGER.info("Closed");
	}

	private static ToggleHandler createToggleHandler(Reporter reporter, RepositoryContainer repositoryContainer,
													 EngineConfiguration configuration)
			throws Exception {
		// Only the user-group repository goes into the engine; the handler reads the toggle and
		// namespace repositories directly.
		UserGroupRepository userGroupRepository = repositoryContainer.getUsergroupRepository();
		ToggleRepository toggleRepository = repositoryContainer.getToggleRepository();
		NamespaceRepository namespaceRepository = repositoryContainer.getNamespaceRepository();
		Engine engine = Apollo.createEngine(userGroupRepository, configuration);
		return new ToggleHandler(reporter, toggleRepository, namespaceRepository, engine);
	}

	private static ConfHandler createConfHandler(Reporter reporter, RepositoryContainer repositoryContainer)
			throws Exception {
		return new ConfHandler(reporter, repositoryContainer);
	}

	private static Engine createEngine(UserGroupRepository userGroupRepository, EngineConfiguration configuration)
			throws ConfigurationException {
		return ApolloEngine.create(configuration, userGroupRepository);
	}

	private static Reporter createReporter(Sampler notifySampler, Sampler accessLogSampler) throws SocketException {
		// Both senders target the agent address with the same timeout but different ports, one for
		// reports and one for public logs; a SocketException while opening either aborts init.
		UDPSender udpSender = new UDPSender(Constants.APOLLO_AGENT_ADDRESS, Constants.APOLLO_AGENT_UDP_PORT, Constants.APOLLO_UDP_SOCKET_TIMEOUT_MS);
		UDPSender publicLogSender = new UDPSender(Constants.APOLLO_AGENT_ADDRESS, Constants.APOLLO_AGENT_PUBLICLOG_UDP_PORT, Constants.APOLLO_UDP_SOCKET_TIMEOUT_MS);
		return new AgentReporter(udpSender, publicLogSender, notifySampler, accessLogSampler);
	}

	private static boolean isInitialized() {
		// Logs a warning on every call made before init, so each default result comes with a log
		// line.
		if (!initialized) {
			LOGGER.warn("Not initialized, will return default result, see MD: "+ Constants.README_MD);
		}
		return initialized;
	}

	public static RepositoryContainer getRepositoryContainer() {
		return repositoryContainer;
	}

	/**
	 * Returns false both before init and when the namespace repository lacks the namespace, so the
	 * result alone cannot tell the two apart.
	 */
	public static boolean isNamespaceLoaded(String namespace) {
		if (!Apollo.isInitialized()) {
			return false;
		}
		return Apollo.repositoryContainer.getNamespaceRepository().contains(namespace);
	}

	/**
	 * 业务方注册一个config变化回调
     */
	public static void addConfigCallback(String namespace, String config, Runnable callback) {
		// Reads the flag directly instead of through isInitialized, so it logs an error rather
		// than a warning, and the callback is dropped, not queued.
		if (!initialized) {
			LOGGER.error("not initialized, callback will not be executed");
			return;
		}

		// Registration also needs initConfigCallback to have run after init; otherwise the
		// callback is discarded with an error log.
		if (configCallbackExecutor == null) {
			LOGGER.error("config callback executor is not initialized");
			return;
		}

		configCallbackExecutor.addCallback(namespace, config, callback);
	}

	/**
	 * 业务方注册一个config变化回调
	 */
	public static void addConfigCallback(ConfigChangeCallback configChangeCallback) {
		// Same two preconditions as the Runnable overload, with the callback object registered as
		// a whole.
		if (!initialized) {
			LOGGER.error("not initialized, callback will not be executed");
			return;
		}
		if (configCallbackExecutor == null) {
			LOGGER.error("config callback executor is not initialized");
			return;
		}

		configCallbackExecutor.addCallback(configChangeCallback);
	}

	public static DegradeResult getDegradeConfig(String degradeName, ApolloUser user) {
		// Before init a default degrade result is returned without consulting the toggle
		// repository.
		if(!Apollo.isInitialized()) {
			return DegradeResult.createDefaultDegradeResult();
		}
		return degradeHandler.getDegradeByName(degradeName, user);
	}

	public static void ackLoadedDegradeVersion(String degradeName, String version) {
		// Both ack methods do nothing before init; after it, the degrade handler, which was built
		// with the shared reporter, handles the version.
		if(!Apollo.isInitialized()) {
			return;
		}
		degradeHandler.reportLoadedVersion(degradeName, version);
	}

	public static void ackRunningDegradeVersion(String degradeName, String version, String group) {
		if(!Apollo.isInitialized()) {
			return;
		}
		degradeHandler.reportRunningVersion(degradeName, version, group);
	}

	@Deprecated
	public static synchronized void init() throws Exception {
		init(Constants.DEFAULT_STORE_PATH);
	}

	@Deprecated
	public static synchronized void init(String storePath) throws Exception {
		init(storePath, null, false, SystemHelper.getHostName());
	}

	@Deprecated
	public static synchronized void init(String storePath, DyeingLogger dyeingLogger) throws Exception {
		init(storePath, dyeingLogger, false);
	}

	@Deprecated
	public static synchronized void init(String storePath, boolean usingUnifiedSaltedHash) throws Exception {
		init(storePath, null, usingUnifiedSaltedHash, SystemHelper.getHostName());
	}

	@Deprecated
	public static synchronized void init(String storePath, String instanceName) throws Exception {
		init(storePath, null, false, instanceName);
	}

	@Deprecated
	public static synchronized void init(String storePath, DyeingLogger dyeingLogger, boolean usingUnifiedSaltedHash) throws Exception {
		init(storePath, dyeingLogger, usingUnifiedSaltedHash, SystemHelper.getHostName());
	}
}
