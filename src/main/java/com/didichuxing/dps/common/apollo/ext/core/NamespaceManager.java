/*
 * Picks one namespace from a list of @ApolloNamespace annotations for the active Spring-style
 * profiles. With no active profiles, the first entry without profiles wins. Otherwise the first
 * entry whose profiles match an active one wins over every entry without profiles. Entries without
 * profiles are a fallback, taken in list order.
 */
package com.didichuxing.dps.common.apollo.ext.core;

import com.alibaba.fastjson.JSON;
import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloNamespace;
import com.didichuxing.dps.common.support.log.SimpleLogs;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public final class NamespaceManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(NamespaceManager.class);

    public static String calNamespace(String[] activeProfiles, List<ApolloNamespace> namespaces, String beanName) {

        if (CollectionUtils.isEmpty(namespaces)) {
            return null;
        }

        // Null and empty profile arrays are treated alike. Here only profile-less entries qualify,
        // and null is returned if there are none.
        if ((activeProfiles == null || activeProfiles.length == 0)) {
            return namespaces.stream()
                    .filter(apolloNamespace -> ArrayUtils.isEmpty(apolloNamespace.profile()))
                    .findFirst()
                    .map(ApolloNamespace::value)
                    .orElse(null);
        }

        List<String> activeProfileList = Lists.newArrayList(activeProfiles);
        // Copies the list so that the iterator's remove below does not change the caller's list.
        List<ApolloNamespace> namespaceList = Lists.newArrayList(namespaces);

        ApolloNamespace namespace = null;
        Iterator<ApolloNamespace> itr = namespaceList.iterator();
        while (itr.hasNext()) {
            namespace = itr.next();
            if (ArrayUtils.isNotEmpty(namespace.profile())) {
                // Drops profiled entries that match no active profile. Entries without profiles
                // are left in the list as fallbacks.
                if (Stream.of(namespace.profile()).noneMatch(activeProfileList::contains)) {
                    itr.remove();
                    continue;
                }

                return namespace.value();
            }
        }

        if (CollectionUtils.isEmpty(namespaceList)) {
            SimpleLogs.warn(LOGGER, ApolloExtManager.SERVICE_ID, "no profile match current activeProfile[{}], beanName[{}]", JSON.toJSONString(activeProfileList), JSON.toJSONString(beanName));
            return null;
        }

        // Any profiled entry still here would have been returned above, so the first remaining
        // entry has no profiles. For example, with profile "prod" and [A(dev), B(none)], A is
        // removed and B is returned. With [B(none), C(prod)], C is returned instead.
        return namespaceList.get(0).value();
    }

    private NamespaceManager() {
        // no instance
    }
}
