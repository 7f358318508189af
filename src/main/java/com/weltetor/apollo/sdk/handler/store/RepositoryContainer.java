/*
 * Builds and holds the SDK's repositories in one concurrent map keyed by space. The map holds
 * three fixed repositories (toggles, user groups, namespaces) created at construction, plus one
 * toggle repository per config namespace, added and removed as ConfNamespaceWatcher reports them
 * under keys prefixed "conf/". All loaders and the watcher share one PeriodicScheduler, so their
 * periodic work runs on a single thread, and close shuts that scheduler down. A
 * ConfigCallbackExecutor set later is pushed into existing config repositories and kept for ones
 * created afterwards.
 */
package com.weltetor.apollo.sdk.handler.store;

import com.weltetor.apollo.engine.EngineConfiguration;
import com.weltetor.apollo.engine.model.runner.RunnerCreator;
import com.weltetor.apollo.engine.model.runner.SimplePriorityRunnerCreator;
import com.weltetor.apollo.engine.parser.RuleFactory;
import com.weltetor.apollo.engine.parser.ToggleParser;
import com.weltetor.apollo.sdk.callback.ConfigCallbackExecutor;
import com.weltetor.apollo.sdk.handler.Reader;
import com.weltetor.apollo.sdk.handler.Reporter;
import com.weltetor.apollo.sdk.handler.Repository;
import com.weltetor.apollo.sdk.handler.Scheduler;
import com.weltetor.apollo.sdk.handler.loader.ConfNamespaceWatcher;
import com.weltetor.apollo.sdk.handler.loader.NamespaceLoader;
import com.weltetor.apollo.sdk.handler.loader.ToggleLoader;
import com.weltetor.apollo.sdk.handler.loader.UserGroupLoader;
import com.weltetor.apollo.sdk.handler.scheduler.PeriodicScheduler;
import com.weltetor.apollo.sdk.listener.ConfCallback;
import com.weltetor.apollo.sdk.listener.ConfigListener;
import com.weltetor.apollo.sdk.listener.ConfigListenerContainer;
import com.weltetor.apollo.sdk.listener.ListenerCallback;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryContainer implements Closeable {
    /**
     * Keys of the fixed repositories; none starts with "conf/", so isConfSpace never matches them.
     */
    private static final String APOLLO_TOGGLE = "apollo/toggle";
    private static final String APOLLO_UG = "apollo/ug";
    private static final String APOLLO_NS = "apollo/ns";

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Raw Repository type because the values hold different element types; each getter casts by
     * its key.
     */
    private ConcurrentMap<String, Repository> index = new ConcurrentHashMap<String, Repository>();
    private final Reporter reporter;
    private final Reader reader;
    private final Scheduler scheduler = new PeriodicScheduler();
    private final ConfNamespaceWatcher confNamespaceWatcher;
    private final ConfigListenerContainer configListenerContainer = new ConfigListenerContainer();
    private final boolean usingUnifiedSaltedHash;
    /**
     * Null until setConfigCallbackExecutor runs; config repositories created before then receive
     * null.
     */
    private volatile ConfigCallbackExecutor configCallbackExecutor;

    public RepositoryContainer(Reporter reporter, Reader reader, EngineConfiguration configuration,
                               boolean usingUnifiedSaltedHash) throws Exception {
        this.reporter = reporter;
        this.reader = reader;
        this.confNamespaceWatcher = new ConfNamespaceWatcher(reader, scheduler);
        this.usingUnifiedSaltedHash = usingUnifiedSaltedHash;
        // The fixed repositories are built and stored before the config namespace watch starts.
        init(configuration);
    }

    /**
     * The field covers config repositories created later in createConfFileRepository; the loop
     * updates those already in the map.
     */
    public void setConfigCallbackExecutor(ConfigCallbackExecutor configCallbackExecutor) {
        this.configCallbackExecutor = configCallbackExecutor;
        for (Map.Entry<String, Repository> entry : index.entrySet()) {
            // The cast holds because only createConfFileRepository's ToggleRepository values are
            // stored under conf/ keys.
            if (isConfSpace(entry.getKey())) {
                ToggleRepository repository = (ToggleRepository) entry.getValue();
                repository.setCallbackExecutor(configCallbackExecutor);
            }
        }
    }

    private void init(final EngineConfiguration configuration) throws Exception {
        initApolloRepository(configuration);
        watchConfigGroups(configuration);
    }

    private void watchConfigGroups(final EngineConfiguration configuration) {
        confNamespaceWatcher.watch(new ConfNamespaceWatcher.Callback() {
            @Override
            public void added(String space) {
                logger.info("add config space: {}", space);
                // The watcher passes the bare namespace; both the map key and the repository's
                // space get the "conf/" prefix.
                ToggleRepository confFileRepository = createConfFileRepository(configuration, space);
                put(wrapConfSpace(space), confFileRepository);
            }

            @Override
            public void deleted(String space) {
                logger.info("delete config space: {}", space);
                // For a space that was never added, this returns null and the stopWatch call below
                // throws.
                ToggleRepository confRepository = getConfRepository(space);
                // Removing the map entry alone calls nothing on the repository, so its watch is
                // stopped first.
                confRepository.stopWatch();
                delete(wrapConfSpace(space));
            }

            @Override
            public void error(Throwable t) {
                logger.error("watch config space error", t);
                reporter.reportError("watch space error: " + t.getMessage());
            }
        });

    }

    private boolean isConfSpace(String space) {
        return space.startsWith("conf/");
    }

    private String wrapConfSpace(String space) {
        return "conf/" + space;
    }

    private void initApolloRepository(EngineConfiguration configuration) throws Exception {
        // NamespaceRepository starts watching in its constructor, so at least that repository
        // loads before it is stored in the map.
        ToggleRepository toggleRepository = createToggleRepository(configuration);
        UserGroupRepository userGroupRepository = createUserGroupRepository();
        NamespaceRepository namespaceRepository = createNamespaceRepository();

        put(APOLLO_TOGGLE, toggleRepository);
        put(APOLLO_UG, userGroupRepository);
        put(APOLLO_NS, namespaceRepository);
    }

    public ToggleRepository getToggleRepository() {
        return (ToggleRepository) index.get(APOLLO_TOGGLE);
    }

    public UserGroupRepository getUsergroupRepository() {
        return (UserGroupRepository) index.get(APOLLO_UG);
    }

    public NamespaceRepository getNamespaceRepository() {
        return (NamespaceRepository) index.get(APOLLO_NS);
    }

    public ToggleRepository getConfRepository(String namespace) {
        return (ToggleRepository) index.get(wrapConfSpace(namespace));
    }

    /**
     * A copy, so later config spaces being added or deleted do not change the returned list.
     */
    public List<Repository> getAll() throws Exception {
        return new ArrayList<Repository>(index.values());
    }

    private void put(String space, Repository repository) {
        // A repository already held under the same space is replaced without being stopped or
        // closed.
        logger.info("Put space: " + space);
        index.put(space, repository);
    }

    private void delete(String space) {
        logger.info("Delete space: " + space);
        index.remove(space);
    }

    private ToggleRepository createConfFileRepository(EngineConfiguration configuration, String namespace) {
        // Unlike createToggleRepository, no unified salted hash setting is applied to this rule
        // factory.
        RunnerCreator runnerCreator = new SimplePriorityRunnerCreator(configuration.getPriorities());
        RuleFactory ruleFactory = new RuleFactory();
        ToggleParser toggleParser = new ToggleParser(runnerCreator, ruleFactory);
        // This loader gets the conf/ space as an extra argument; the main toggle loader is built
        // without one.
        ToggleLoader loader = new ToggleLoader(toggleParser, reader, scheduler, wrapConfSpace(namespace));
        ListenerCallback confCallback = new ConfCallback(configListenerContainer);
        // Each config repository gets its own ConfCallback, all wrapping the one shared
        // configListenerContainer.
        return new ToggleRepository(loader, reporter, wrapConfSpace(namespace), confCallback, configCallbackExecutor);
    }

    private NamespaceRepository createNamespaceRepository() {
        NamespaceLoader loader = new NamespaceLoader(reader, scheduler);
        return new NamespaceRepository(loader, reporter);
    }

    private UserGroupRepository createUserGroupRepository() {
        UserGroupLoader userGroupLoader = new UserGroupLoader(reader, scheduler);
        return new UserGroupRepository(userGroupLoader, reporter);
    }

    private ToggleRepository createToggleRepository(EngineConfiguration configuration) throws ConfigurationException {
        RunnerCreator runnerCreator = new SimplePriorityRunnerCreator(configuration.getPriorities());
        RuleFactory ruleFactory = new RuleFactory();
        // The setting only reaches the rule factory of the main toggle repository.
        if (usingUnifiedSaltedHash) {
            ruleFactory.setUsingUnifiedSaltedHash();
        }
        ToggleParser toggleParser = new ToggleParser(runnerCreator, ruleFactory);
        ToggleLoader loader = new ToggleLoader(toggleParser, reader, scheduler);
        return new ToggleRepository(loader, reporter, APOLLO_TOGGLE);
    }

    public ConfigListener getConfigListener(String namespace, String name) {
        ToggleRepository repository = getConfRepository(namespace);
        // repository is null when no config space with that namespace exists; the container is
        // still asked for a listener.
        return configListenerContainer.getListener(namespace, name, repository);
    }

    @Override
    public void close() throws IOException {
        // Only the shared scheduler is shut down; repositories and their loaders are not closed
        // here.
        scheduler.close();
    }
}
