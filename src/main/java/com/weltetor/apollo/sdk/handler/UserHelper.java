/*
 * Converts an ApolloUser into the engine's User, using its id as the key and its property map.
 */
package com.weltetor.apollo.sdk.handler;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserException;
import com.weltetor.apollo.sdk.ApolloUser;

public class UserHelper {

    public static User convert(ApolloUser user) throws UserException {
        return User.builder()
                .key(user.getId())
                .map(user.getMap())
                .build();
    }
}
