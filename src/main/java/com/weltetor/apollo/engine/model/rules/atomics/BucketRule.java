/*
 * Places each user in one of bucketSize buckets by a salted hash of the user key, and allows the
 * user when that bucket lies inside a configured segment. createEqual parses the objects into
 * half-open segments [start, end), from either a single number or a list of pairs, and returns an
 * operator that checks them. "!=" is not supported.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.common.hash.DefaultSaltedHash;
import com.weltetor.apollo.engine.common.hash.SaltedHash;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.rules.AtomicRule;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

abstract class BucketRule extends AtomicRule {
    private SaltedHash saltedHash;
    private int bucketSize;
    private List<Segment> segments = new ArrayList<>();

    BucketRule(String salt, int bucketSize) {
        this.bucketSize = bucketSize;
        this.saltedHash = new DefaultSaltedHash(salt);
    }

    BucketRule(SaltedHash saltedHash, int bucketSize) {
        this.bucketSize = bucketSize;
        this.saltedHash = saltedHash;
    }

    private int index(String key) {
        return saltedHash.getGroup(key, bucketSize);
    }

    @Override
    protected Operator createEqual(List<?> objects) throws Exception {
        if (objects.isEmpty()) {
            throw new IllegalArgumentException("Empty objects for bucket rule!");
        }
        // Old form: ["30"] with bucketSize 100 gives segment [0, 30), so buckets 0 through 29
        // pass. New form: [[10, 20], [50, 60]] gives buckets 10–19 and 50–59.
        if (versionBefore129(objects)) {
            createForVersionBefore129(objects);
        } else {
            createForVersion130(objects);
        }
        return new Operator() {
            @Override
            public boolean doAllow(User user) {
                // Both shortcuts look only at the first segment: an end of 0 refuses everyone, and
                // [0, bucketSize) admits everyone without hashing.
                if (refuseAny()) {
                    return false;
                }
                if (allowAll()) {
                    return true;
                }

                int index = index(user.getKey());
                for (Segment segment : segments) {
                    if (segment.contains(index)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    // a single numeric object is the old format: one segment starting at 0
    private boolean versionBefore129(List<?> objects) {
        return objects.size() == 1 && StringUtils.isNumeric(objects.get(0).toString());
    }

    private void createForVersionBefore129(List<?> objects) {
        segments.add(new Segment(0, toInteger(objects.get(0))));
    }

    private void createForVersion130(List<?> objects) {
        for (Object o : objects) {
            // Each object must be a java.util.ArrayList with at least two elements, start then
            // end; anything else fails with a cast or index exception.
            ArrayList fragment = (ArrayList) o;
            segments.add(new Segment(toInteger(fragment.get(0)), toInteger(fragment.get(1))));
        }
    }

    private Integer toInteger(Object obj) {
        // Parsing goes through toString, so numbers and numeric strings both work; other text
        // throws NumberFormatException out of init.
        return Integer.valueOf(obj.toString());
    }

    @Override
    protected Operator createNotEqual(List<?> objects) throws Exception {
        throw new UnsupportedOperationException("Not support NotEqual yet!");
    }

    private boolean allowAll() {
        if (segments.isEmpty()) {
            return false;
        }

        Segment segment = segments.get(0);
        return segment.start == 0 && segment.end == bucketSize;
    }

    private boolean refuseAny() {
        return segments.isEmpty() || segments.get(0).end == 0;
    }

    private class Segment {
        private int start;
        private int end;

        Segment(int start, int end) {
            this.start = start;
            this.end = end;
        }

        boolean contains(int value) {
            // The end is exclusive: Segment(10, 20) contains 10 but not 20.
            return value >= start && value < end;
        }
    }
}
