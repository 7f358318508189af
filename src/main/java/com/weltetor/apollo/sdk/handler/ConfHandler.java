/*
 * Answers config lookups by evaluating toggles held in a RepositoryContainer. getConf uses
 * getAllConfs, which finds the namespace's repository and the config's Toggle.
 * getAllConfsByNamespace does the same for every toggle in the namespace. Each toggle is evaluated
 * by getMultiConfResultByName for a user keyed by the instance name, and the assignment's
 * arguments become the config's key-value pairs, tagged with the toggle's version. Exceptions
 * during lookup and evaluation are logged and returned as invalid results carrying the message.
 */
package com.weltetor.apollo.sdk.handler;

import com.google.common.collect.Maps;
import com.weltetor.apollo.engine.RequestException;
import com.weltetor.apollo.engine.model.api.ToggleResult;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserException;
import com.weltetor.apollo.engine.model.api.UserResult;
import com.weltetor.apollo.engine.model.toggles.Toggle;
import com.weltetor.apollo.sdk.ApolloUser;
import com.weltetor.apollo.sdk.exception.ConfRequestException;
import com.weltetor.apollo.sdk.handler.store.RepositoryContainer;
import com.weltetor.apollo.sdk.handler.store.ToggleRepository;
import com.weltetor.apollo.sdk.model.api.ConfResult;
import com.weltetor.apollo.sdk.model.api.MultiConfResult;
import com.weltetor.apollo.sdk.model.api.NamespaceConfResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfHandler {
    private static Logger logger = LoggerFactory.getLogger(ConfHandler.class);
    private final Reporter reporter;
    private final RepositoryContainer repositoryContainer;

    public ConfHandler(Reporter reporter, RepositoryContainer repositoryContainer) {
        this.reporter = reporter;
        this.repositoryContainer = repositoryContainer;
    }

    /**
     * There are three outcomes. If the whole config could not be evaluated, a false result carries
     * its error. If evaluation worked but the key is absent, a not-existed result is returned.
     * Otherwise the single value comes back with the config's version.
     */
    public ConfResult getConf(String namespace, String config, String key, String instanceName) {
        MultiConfResult allConfs = getAllConfs(namespace, config, instanceName);
        if (!allConfs.valid()) {
            logger.error("get conf[{}] from config[{}] of namespace[{}] error", key, config, namespace);
            return ConfResult.createFalseResult(allConfs.getErrorMessage());
        }

        if (!allConfs.contains(key)) {
            return ConfResult.createNotExistedResult(namespace, config, key);
        }
        return new ConfResult(true, allConfs.get(key), allConfs.getVersion());
    }

    public MultiConfResult getAllConfs(String namespace, String config, String instanceName) {
        try {
            ToggleRepository confFileRepository = repositoryContainer.getConfRepository(namespace);
            // null namespace 的不存在，conf file不存在的情况
            if (confFileRepository == null || !confFileRepository.contains(config)) {
                String errMsg = String.format("namespace[%s] or config[%s] is not existed", namespace, config);
                throw new ConfRequestException(errMsg);
            }

            Toggle toggle = confFileRepository.get(config);
            return getMultiConfResultByName(namespace, config, instanceName, toggle);

        } catch (Exception e) {
            logger.error("get all confs from config[{}] in namespace[{}] error", config, namespace, e);
            return MultiConfResult.createInvalidResult(namespace, config, e.getMessage());
        }
    }

    public NamespaceConfResult getAllConfsByNamespace(String namespace, String instanceName) {
        Map<String, MultiConfResult> multiConfResults = Maps.newHashMap();

        try {
            ToggleRepository confFileRepository = repositoryContainer.getConfRepository(namespace);
            // null namespace 的不存在
            if (confFileRepository == null) {
                String errMsg = String.format("namespace[%s] is not existed", namespace);
                throw new ConfRequestException(errMsg);
            }

            // Each toggle is evaluated on its own. A failing one shows up as an invalid entry in
            // the map, because getMultiConfResultByName catches its own errors, and does not fail
            // the whole namespace. Entries are keyed by toggle name, so a repeated name keeps the
            // last result.
            List<Toggle> toggles = confFileRepository.getByNamespace(namespace);
            for (Toggle toggle : toggles) {
                MultiConfResult multiConfResult = getMultiConfResultByName(namespace, toggle.getName(), instanceName, toggle);
                multiConfResults.put(toggle.getName(), multiConfResult);
            }

            return new NamespaceConfResult(namespace, multiConfResults);
        } catch (Exception e) {
            logger.error("get all confs from namespace[{}] error", namespace, e);
            return NamespaceConfResult.createInvalidResult(namespace, e.getMessage());
        }

    }

    private MultiConfResult getMultiConfResultByName(String namespace, String config, String instanceName, Toggle toggle) {
        try {
            // The instance name serves both as the user id and as the "instance" property, which
            // toggle rules can match on.
            ApolloUser apolloUser = new ApolloUser(instanceName);
            apolloUser.with("instance", instanceName);
            User user;
            ToggleResult toggleResult;

            try {
                // init user
                user = User.builder()
                        .key(apolloUser.getId())
                        .map(apolloUser.getMap())
                        .build();
            } catch (UserException e) {
                String errMsg = "init user error: " + e.getMessage();
                throw new ConfRequestException(errMsg, e);
            }

            try {
                // Only one user is passed in, so index 0 below is that user's result.
                toggleResult = toggle.execute(Collections.singletonList(user));
            } catch (RequestException e) {
                String errMsg = "request error: " + e.getMessage();
                throw new ConfRequestException(errMsg, e);
            }

            UserResult userResult = toggleResult.getUserResult(0);
            // A config toggle must allow the user. A refusal is reported as an internal error, not
            // returned as an empty config.
            if (!userResult.isAllow()) {
                String errMsg = "internal error, toggle->allow() is false";
                throw new ConfRequestException(errMsg);
            }

            String version = toggle.getVersion();
            // These assignment arguments form the config's contents; getConf later looks
            // individual keys up among them.
            Map<String, Object> params = userResult.getAssignment().getArgs();

            return new MultiConfResult(namespace, config, params, version);
        } catch (Exception e) {
            logger.error("get all confs from config[{}] in namespace[{}] error", config, namespace, e);
            return MultiConfResult.createInvalidResult(namespace, config, e.getMessage());
        }
    }
}
