/*
 * Lookup contract for toggles by single name, by namespace or by name list for one user, closable
 * like other resources.
 */
package com.weltetor.apollo.sdk;

import com.weltetor.apollo.sdk.model.api.MultipleToggles;

import java.io.Closeable;

public interface Handler extends Closeable {

    FeatureToggle getToggleByName(String name, ApolloUser user);

    MultipleToggles getTogglesByNamespace(String namespace, ApolloUser user);

    MultipleToggles getMultipleToggles(String[] names, ApolloUser user);

}
