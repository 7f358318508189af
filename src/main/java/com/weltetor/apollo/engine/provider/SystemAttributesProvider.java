/*
 * Adds system-derived attributes to users before toggles are evaluated, using a tag service and a
 * user group service. A provider is built either by create, which picks each backend from its
 * configuration, or directly from two ready services. Each run gathers the user group ids and tag
 * ids the given toggles use, then asks each service to append attributes to the users, skipping a
 * service no toggle needs. close releases both services.
 */
package com.weltetor.apollo.engine.provider;

import com.weltetor.apollo.common.metric.OdinMetric;
import com.weltetor.apollo.engine.ISystemAttributesProvider;
import com.weltetor.apollo.engine.ITagService;
import com.weltetor.apollo.engine.IUserGroupProvider;
import com.weltetor.apollo.engine.UserGroupService;
import com.weltetor.apollo.engine.external.tag.HttpTagService;
import com.weltetor.apollo.engine.external.tag.HttpTagServiceConfiguration;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.toggles.Toggle;
import com.weltetor.apollo.ks.common.group.UnmodifiableBucketGroup;
import com.weltetor.apollo.ks.common.kv.codis.Codis;
import com.weltetor.apollo.ks.common.kv.codis.CodisConfiguration;
import com.weltetor.apollo.ks.sdk.GroupKSClient;
import com.weltetor.apollo.ks.sdk.IntegrationKSClient;
import com.weltetor.apollo.ks.sdk.KSClient;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemAttributesProvider implements ISystemAttributesProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemAttributesProvider.class);

    private final ITagService tagService;
    private final UserGroupService userGroupService;
    /**
     * Static and not final, so every caller that reads it shares one instance built from the empty
     * tag and user group services.
     */
    public static SystemAttributesProvider empty = new SystemAttributesProvider(ITagService.empty, UserGroupService.empty);

    public static SystemAttributesProvider create(
            CodisConfiguration configuration,
            HttpTagServiceConfiguration tagConfiguration,
            IUserGroupProvider userGroupProvider,
            OdinMetric odinMetric) {

        // The tag service and the KS client are each chosen from their own configuration, so
        // either can fall back without affecting the other.
        ITagService tagService = createTagService(tagConfiguration,
                odinMetric);
        KSClient ksClient = createKSClient(configuration);
        UserGroupService userGroupService = new UserGroupService(userGroupProvider,
                ksClient, odinMetric);
        return new SystemAttributesProvider(tagService, userGroupService);
    }

    public SystemAttributesProvider(ITagService tagService, UserGroupService userGroupService) {
        this.tagService = tagService;
        this.userGroupService = userGroupService;
    }

    @Override
    public void run(Toggle toggle, User user) {
        // Wraps the pair as one-element lists so single and batch evaluation share one path.
        run(Collections.singletonList(toggle), Collections.singletonList(user));
    }

    @Override
    public void run(List<Toggle> toggles, List<User> users) {
        // Ids from all toggles are merged into one map per kind, so each service is called at most
        // once per run however many toggles are passed.
        HashMap<String, String> userGroups = getUserGroups(toggles);
        Map<String, String> usedTags = getUsedTags(toggles);

        // An empty map means no toggle refers to a user group, so the service is not called; user
        // groups are appended before tags.
        if (!userGroups.isEmpty()) {
            userGroupService.appendAttributes(userGroups, users);
        }

        if (!usedTags.isEmpty()) {
            tagService.appendAttributes(usedTags, users);
        }
    }

    @Override
    public void close() throws IOException {
        tagService.close();
        userGroupService.close();
    }

    private HashMap<String, String> getUserGroups(List<Toggle> toggles) {
        HashMap<String, String> usedUserGroups = new HashMap<String, String>();
        for (Toggle toggle : toggles) {
            // putAll keeps one entry per id, and the later toggle wins on a clash: toggles A
            // {g1:x} then B {g1:y} give {g1:y}.
            usedUserGroups.putAll(toggle.getHelper().getUsedUserGroupIds());
        }
        return usedUserGroups;
    }

    private  Map<String, String> getUsedTags(List<Toggle> toggles) {
        Map<String, String> usedTags = new HashMap<>();
        for (Toggle toggle : toggles) {
            usedTags.putAll(toggle.getHelper().getUsedTagIds());
        }
        return usedTags;
    }

    private static ITagService createTagService(HttpTagServiceConfiguration tagConfiguration,
                                                OdinMetric odinMetric) {
        // A null, empty or whitespace-only VIP selects ITagService.empty, so no HTTP tag service
        // is created.
        if (StringUtils.isBlank(tagConfiguration.getTagServerVIP())) {
            LOGGER.info("Tag server address unavailable, tag rule will always return false.");
            return ITagService.empty;
        }
        return new HttpTagService(tagConfiguration, odinMetric);
    }

    private static KSClient createKSClient(CodisConfiguration ksConfiguration) {
        // A blank ZK address selects IntegrationKSClient; otherwise a GroupKSClient is backed by a
        // Codis connection built from the same configuration.
        if (StringUtils.isBlank(ksConfiguration.getZkAddress())) {
            LOGGER.info("KS address unavailable, usergroup which in KS will always return false.");
            return new IntegrationKSClient();
        } else {
            return new GroupKSClient(new UnmodifiableBucketGroup(),
                    Codis.create(ksConfiguration));
        }
    }

    public ITagService getTagService() {
        return tagService;
    }

    public UserGroupService getUserGroupService() {
        return userGroupService;
    }
}
