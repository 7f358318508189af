/*
 * Allows a user whose city is among the configured ids: "=" collects the ids into a set, and "!="
 * inverts the check through the inherited negation.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.rules.AtomicRule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CityRule extends AtomicRule {

    private static final Logger logger = LoggerFactory.getLogger(CityRule.class);
    public static final String CITY = "city";
    private Set<Integer> citySet = new HashSet<>();

    @Override
    public String subject() {
        return CITY;
    }

    @Override
    protected Operator createEqual(List<?> objects) throws Exception {

        for (Object object : objects) {
            try {
                // Parsing goes through toString, so 42 and "42" both work; an id that fails to
                // parse is logged and skipped instead of failing init, so a list of only bad ids
                // matches no one.
                int cityID = Integer.parseInt(object.toString());
                citySet.add(cityID);
            } catch (Exception e) {
                logger.warn("Failed to parse city id:{}, exception:", object, e);
            }
        }

        return new Operator() {
            @Override
            public boolean doAllow(User user) {
                return citySet.contains(user.getCity());
            }
        };

    }
}
