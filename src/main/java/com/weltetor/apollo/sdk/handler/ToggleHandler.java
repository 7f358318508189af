/*
 * Evaluates feature toggles for one user through the engine and wraps each result as a
 * FeatureToggle, falling back to default values when evaluation fails. Each public lookup converts
 * the ApolloUser with UserHelper, loads Toggle definitions from the toggle repository, runs them
 * through the engine, and builds FeatureToggle and Experiment objects from each ToggleResult.
 * Namespace lookups first check the namespace repository. Every lookup sends latency metrics to
 * the Reporter in a finally block, so metrics go out whether or not evaluation succeeded. Closing
 * the handler closes the engine.
 */
package com.weltetor.apollo.sdk.handler;

import com.weltetor.apollo.engine.Engine;
import com.weltetor.apollo.engine.model.api.ToggleResult;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserException;
import com.weltetor.apollo.engine.model.api.UserResult;
import com.weltetor.apollo.engine.model.toggles.Toggle;
import com.weltetor.apollo.sdk.ApolloUser;
import com.weltetor.apollo.sdk.Experiment;
import com.weltetor.apollo.sdk.FeatureToggle;
import com.weltetor.apollo.sdk.exception.NamespaceNotExistedException;
import com.weltetor.apollo.sdk.exception.ToggleNotExistedException;
import com.weltetor.apollo.sdk.handler.store.ToggleRepository;
import com.weltetor.apollo.sdk.model.api.DefaultExperiment;
import com.weltetor.apollo.sdk.model.api.DefaultFeatureToggle;
import com.weltetor.apollo.sdk.model.api.ExperimentImpl;
import com.weltetor.apollo.sdk.model.api.FeatureToggleImpl;
import com.weltetor.apollo.sdk.model.api.MultipleToggles;
import com.weltetor.apollo.sdk.model.status.NamespaceStatus;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToggleHandler implements Closeable {

    private final static Logger LOGGER = LoggerFactory.getLogger(ToggleHandler.class);
    private final Reporter reporter;
    private final Engine engine;
    /**
     * Source of Toggle definitions by name or by namespace; a null from get means the name is
     * unknown.
     */
    private ToggleRepository toggleRepository;
    /**
     * Only queried through contains, to decide whether a namespace exists before its toggles are
     * read.
     */
    private Repository<NamespaceStatus> namespaceRepository;

    public ToggleHandler(Reporter reporter, ToggleRepository toggleRepository, Repository namespaceRepository, Engine engine) {
        this.reporter = reporter;
        this.engine = engine;
        this.toggleRepository = toggleRepository;
        this.namespaceRepository = namespaceRepository;
    }

    public FeatureToggle getToggleByName(String name, ApolloUser user) {
        long startTime = System.nanoTime();
        // Built before anything can throw, so every catch and the finally block have a non-null
        // toggle to return and report.
        FeatureToggle featureToggle = new DefaultFeatureToggle(name, user.getId()); // init a default value
        try {
            User u = UserHelper.convert(user);
            Toggle toggle = toggleRepository.get(name);
            if (toggle == null) {
                // Thrown rather than returned so the catch below can ask the reporter about the
                // unknown name while keeping the default result.
                throw new ToggleNotExistedException(name);
            }
            List<ToggleResult> toggleResults = engine.execute(Collections.singletonList(toggle), u);
            // The engine gets a one-element list, so index 0 is the result for the requested
            // toggle.
            featureToggle = generateFeatureToggleByToggleResult(toggleResults.get(0), user);
        } catch (UserException e) {
            LOGGER.error("User key is empty, return default toggle result.");
            // Returning from a catch still runs the finally block, so metrics and the access log
            // are reported for the default value too.
            return featureToggle;
        } catch (ToggleNotExistedException e) {
            reporter.askToggle(name);
            return featureToggle;
        } catch (Exception e) {
            LOGGER.error("Unknown exception, return default toggle result.", e);
            reporter.reportError("Exception when get toggle by name, errMsg: " + e.getMessage());
            return featureToggle;
        } finally {
            // Nanoseconds divided by 1000 give microseconds, e.g. 2,500,000 ns becomes 2500 µs.
            long latencyUs = (System.nanoTime() - startTime) / 1000;
            long currentTime = System.currentTimeMillis();
            reporter.appendToggleMetric(currentTime, name, featureToggle.hit(), featureToggle.getExperiment().getGroupName(), latencyUs);
            reporter.appendQueryMetric(currentTime, latencyUs);
            // Unlike the other lookups, the single-name lookup also writes an access log entry.
            reportAccessLog(featureToggle, user, latencyUs);
        }
        return featureToggle;
    }

    public MultipleToggles getTogglesByNamespace(String namespace, ApolloUser user) {
        long startTime = System.nanoTime();
        MultipleToggles multipleToggles = new MultipleToggles.Default();
        try {
            User u = UserHelper.convert(user);
            // An unknown namespace goes to askNamespace and leaves the empty default result, so no
            // toggles are evaluated.
            if (!namespaceRepository.contains(namespace)) {
                throw new NamespaceNotExistedException(namespace);
            }
            List<Toggle> toggles = toggleRepository.getByNamespace(namespace);
            multipleToggles = getToggleResultsFromEngine(user, u, toggles);
        } catch (UserException e) {
            LOGGER.error("User key is empty, return default toggle result.");
        } catch (NamespaceNotExistedException e) {
            reporter.askNamespace(namespace);
        } catch (Exception e) {
            LOGGER.error("Unknown exception, return default toggle result.", e);
            reporter.reportError("Exception when get toggles by namespace, errMsg: " + e.getMessage());
        } finally {
            long latencyUs = (System.nanoTime() - startTime) / 1000;
            long currentTime = System.currentTimeMillis();
            // On any failure multipleToggles is still the empty default, so only the query metric
            // is sent.
            for (FeatureToggle toggle : multipleToggles.values()) {
                reporter.appendToggleMetric(currentTime, toggle.getToggleName(), toggle.hit(), toggle.getExperiment().getGroupName(), latencyUs);
            }
            reporter.appendQueryMetric(currentTime, latencyUs);
        }
        return multipleToggles;
    }

    public MultipleToggles getMultipleToggles(String[] names, ApolloUser apolloUser) {
        long startTime = System.nanoTime();
        MultipleToggles multipleToggles = new MultipleToggles.Default();
        try {
            User u = UserHelper.convert(apolloUser);
            List<Toggle> toggles = new ArrayList<>();
            // Unknown names are reported through askToggle and skipped, and the rest are evaluated
            // together. For example, with names a and b where b is unknown, only a reaches the
            // engine and the result holds one entry.
            for (String name : names) {
                Toggle toggle = toggleRepository.get(name);
                if (toggle != null) {
                    toggles.add(toggle);
                } else {
                    reporter.askToggle(name);
                }
            }
            // The assignment lets the finally block see the evaluated toggles and report a metric
            // for each one.
            return multipleToggles = getToggleResultsFromEngine(apolloUser, u, toggles);
        } catch (UserException e) {
            LOGGER.error("User key is empty, return default toggle result.");
        } catch (Exception e) {
            LOGGER.error("Unknown exception, return default toggle result.", e);
            reporter.reportError("Exception when get multiple toggles, errMsg: " + e.getMessage());
        } finally {
            long latencyUs = (System.nanoTime() - startTime) / 1000;
            long currentTime = System.currentTimeMillis();
            for (FeatureToggle toggle : multipleToggles.values()) {
                reporter.appendToggleMetric(currentTime, toggle.getToggleName(), toggle.hit(), toggle.getExperiment().getGroupName(), latencyUs);
            }
            reporter.appendQueryMetric(currentTime, latencyUs);
        }
        return multipleToggles;
    }

    protected MultipleToggles getToggleResultsFromEngine(ApolloUser user, User u, List<Toggle> toggles) throws Exception {
        // A null or empty list returns an empty result without calling the engine.
        if (CollectionUtils.isEmpty(toggles)) {
            return new MultipleToggles.Default();
        }
        List<ToggleResult> toggleResults = engine.execute(toggles, u);
        return generateByToggleResults(user, toggleResults);
    }

    /**
     * Keeps the engine's result order and builds one FeatureToggle per ToggleResult.
     */
    protected MultipleToggles generateByToggleResults(ApolloUser apolloUser, List<ToggleResult> toggleResults) {
        List<FeatureToggle> featureToggles = new ArrayList<>(toggleResults.size());
        for (ToggleResult toggleResult : toggleResults) {
            featureToggles.add(generateFeatureToggleByToggleResult(toggleResult, apolloUser));
        }
        return new MultipleToggles(featureToggles);
    }

    private FeatureToggle generateFeatureToggleByToggleResult(ToggleResult toggleResult, ApolloUser user) {
        // Only the first UserResult is read, because each call evaluates a single user.
        UserResult userResult = toggleResult.getUserResult(0);
        Experiment experiment = generateExperiment(toggleResult.getName(), userResult);
        // Passes the reporter into the toggle along with the log rate, toggle type and cache plan
        // taken from the engine result.
        return new FeatureToggleImpl(toggleResult.getName(), user, userResult.isAllow(), experiment, toggleResult.getLogRate(), toggleResult.getToggleType(), toggleResult.getCachePlan(), reporter);
    }

    private Experiment generateExperiment(String name, UserResult userResult) {
        // A real experiment is built only when the user is allowed and the result carries a key.
        // Otherwise a DefaultExperiment named after the toggle is returned.
        if (isAllow(userResult) && !isNotExperiment(userResult)) {
            // Without args, only the test key is kept. With args, the i18n names are attached as
            // well.
            if (userResult.getAssignment().getArgs() == null) {
                return new ExperimentImpl(userResult.getAssignment().getTestKey());
            } else {
                return new ExperimentImpl(userResult.getAssignment().getTestKey(), userResult.getAssignment().getArgs(), userResult.getI18nNames());
            }
        } else {
            return new DefaultExperiment(name);
        }
    }

    private boolean isNotExperiment(UserResult userResult) {
        // A null key marks a result that belongs to no experiment.
        return userResult.getKey() == null;
    }

    private boolean isAllow(UserResult userResult) {
        return userResult.isAllow();
    }

    private void reportAccessLog(FeatureToggle toggle, ApolloUser user, long latency) {
        boolean allow = toggle.hit();
        // The test key comes from either a DefaultExperiment or an ExperimentImpl, depending on
        // how generateExperiment resolved the result.
        String testKey = toggle.getExperiment().getTestKey();
        AccessLog accessLog = new AccessLog.Builder()
                .toggleName(toggle.getToggleName())
                .latency(latency)
                .userProperties(user.getMap())
                .allow(allow)
                .testKey(testKey).build();
        reporter.reportAccessLog(accessLog);
    }

    @Override
    public void close() throws IOException {
        engine.close();
    }

}
