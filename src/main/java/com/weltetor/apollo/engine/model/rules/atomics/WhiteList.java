/*
 * Admits users whose identifier is in a configured set. createEqual stores the string form of each
 * non-blank value in a HashSet. The operator checks the user's key, or, when the inherited noun is
 * set, the user's string attribute named by noun.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.rules.AtomicRule;

import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WhiteList extends AtomicRule {
    public static final String WHITE_LIST = "white_list";

    @Override
    public String subject() {
        return WHITE_LIST;
    }

    private HashSet<String> values = new HashSet<String>();

    @Override
    protected Operator createEqual(List<?> objects) throws Exception {

        for (Object value : objects) {
            // Blank values such as "" or "  " are skipped, so they never match. A null element
            // throws on toString.
            if (StringUtils.isBlank(value.toString())) {
                continue;
            }
            values.add(value.toString());
        }

        return new Operator() {
            @Override
            public boolean doAllow(User user) {
                // With no noun, the key is matched. With noun "phone", the value of
                // user.getString("phone") is matched instead.
                if (StringUtils.isEmpty(noun)) {
                    return values.contains(user.getKey());
                }
                return values.contains(user.getString(noun));
            }
        };
    }


}
