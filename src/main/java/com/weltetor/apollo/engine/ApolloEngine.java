/*
 * Evaluates feature toggles for a single user. The static factories build a metric recorder and a
 * system-attributes provider from an EngineConfiguration and a user-group provider. A batch
 * execute first has the provider attach system attributes to the user for every given toggle, then
 * runs each toggle in input order. A toggle that throws is logged and replaced by a default
 * result, so results line up one-to-one with the input toggles. Closing the engine closes the
 * provider.
 */
package com.weltetor.apollo.engine;

import com.weltetor.apollo.common.metric.OdinMetric;
import com.weltetor.apollo.common.metric.OdinMetricImpl;
import com.weltetor.apollo.engine.model.api.ToggleResult;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserResult;
import com.weltetor.apollo.engine.model.toggles.Toggle;
import com.weltetor.apollo.engine.provider.SystemAttributesProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApolloEngine implements Engine {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApolloEngine.class);

    private ISystemAttributesProvider systemAttributesProvider;

    public static ApolloEngine create(IUserGroupProvider userGroupProvider) {
        // Falls back to the shared EngineConfiguration.empty, so metrics stay off and the ks and
        // tag settings are their no-argument defaults.
        return create(EngineConfiguration.empty, userGroupProvider);
    }

    public static ApolloEngine create(EngineConfiguration configuration, IUserGroupProvider userGroupProvider) {
        if (configuration.isEnableMetric()) {
            LOGGER.info("enable odin metric in apollo sdk");
        }
        // The metric object is built even when metrics are off; the flag is passed to it, so the
        // provider always receives a non-null metric.
        OdinMetric odinMetric = new OdinMetricImpl(configuration.isEnableMetric());
        SystemAttributesProvider systemAttributesProvider = SystemAttributesProvider.create(configuration.getKsConfiguration(), configuration.getTagConfiguration(), userGroupProvider, odinMetric);
        return new ApolloEngine(systemAttributesProvider);
    }

    public ApolloEngine(ISystemAttributesProvider systemAttributesProvider) {
        this.systemAttributesProvider = systemAttributesProvider;
    }

    @Override
    public List<ToggleResult> execute(List<Toggle> toggles, User user) throws Exception {
        // A null or empty toggle list returns an empty list before the provider runs, so no
        // attribute lookups happen.
        if (CollectionUtils.isEmpty(toggles)) {
            return Collections.EMPTY_LIST;
        }
        List<ToggleResult> results = new ArrayList<ToggleResult>(toggles.size());
        // The provider and the toggles both take user lists, so the single user is wrapped in an
        // immutable one-element list.
        List<User> users = Collections.singletonList(user);
        // Runs once for the whole batch before any toggle executes, so each toggle sees the user
        // with attributes already filled in; an exception here is not caught and leaves execute.
        systemAttributesProvider.run(toggles, users);
        for (Toggle toggle : toggles) {
            try {
                ToggleResult toggleResult = toggle.execute(users);
                results.add(toggleResult);
            } catch (Exception e) {
                // A failing toggle does not stop the rest of the batch; its slot gets a default
                // result instead.
                LOGGER.error("Toggle execute error: {}", toggle.getName(), e);
                results.add(createDefaultToggleResult(toggle, user));
            }
        }
        return results;
    }

    /**
     * The fallback copies the toggle's namespace, name, log rate and type, and gives the user a
     * single false UserResult.
     */
    private ToggleResult createDefaultToggleResult(Toggle toggle, User user) {
        List<UserResult> userResults = Collections.singletonList(new UserResult(user, false));
        return new ToggleResult(toggle.getNamespace(), toggle.getName(), toggle.logRate(), toggle.getToggleType(), userResults);
    }

    @Override
    public ToggleResult execute(Toggle toggle, User user) throws Exception {
        // The batch returns one entry per input toggle, so the first entry is this toggle's
        // result.
        List<ToggleResult> toggleResults = this.execute(Collections.singletonList(toggle), user);
        if (toggleResults.isEmpty()) {
            return null;
        }
        return toggleResults.get(0);
    }

    @Override
    public void close() throws IOException {
        systemAttributesProvider.close();
    }
}
