/*
 * Admits users whose system attributes hold any configured tag id. createEqual turns each
 * configured value into a string and appends it to tagIds, which the operator scans and
 * getTagNames exposes.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.rules.AtomicRule;

import java.util.ArrayList;
import java.util.List;

/**
 * 定向用户标签规则
 */
public class TagRule extends AtomicRule {

    public static final String TAG = "tag";
    private final List<String> tagIds = new ArrayList<String>();

    @Override
    protected Operator createEqual(List<?> objects) throws Exception {
        for (Object tag : objects) {
            // A null element throws NullPointerException here. Repeated calls add to the existing
            // tags.
            tagIds.add(tag.toString());
        }
        return new Operator() {
            @Override
            public boolean doAllow(User user) {
                for (String tagId : tagIds) {
                    if (user.getSystemAttributes().containsTag(tagId)) {
                        return true;
                    }
                }
                // With no configured tags, no user matches.
                return false;
            }
        };
    }

    @Override
    public String subject() {
        return TAG;
    }

    public List<String> getTagNames() {
        // Returns the live list rather than a copy, so callers see, and can change, the rule's
        // tags.
        return tagIds;
    }
}
