/*
 * Compares dotted numeric versions of at least three parts, such as 1.2.3, part by part against a
 * threshold parsed at construction. A user value that does not fully match the pattern is neither
 * greater nor less. Version holds the parsed integers, answers greaterThan directly and answers
 * lessThan by swapping operands.
 */
package com.weltetor.apollo.engine.model.rules.comparator;

import com.weltetor.apollo.engine.model.api.User;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class VersionBasedComparator implements ClientParameterComparator<VersionBasedComparator.Version> {
    private static final Pattern versionRegex = Pattern.compile("[0-9]+(\\.[0-9]+){2,}");
    private Version version;
    private String noun;

    VersionBasedComparator(String item, String noun) {
        this.version = new Version(item);
        this.noun = noun;
    }

    @Override
    public boolean isValidUser(User user) {
        return isVersion(user.getString(this.noun));
    }

    @Override
    public Version getNoun(User user) {
        return new Version(user.getString(this.noun));
    }

    @Override
    public boolean greaterThan(User user) {
        if (!isValidUser(user))
            return false;

        Version other = getNoun(user);
        // The user's version is the receiver, so true means the user's version is above the
        // threshold.
        return other.greaterThan(version);
    }

    @Override
    public boolean lessThan(User user) {
        if (!isValidUser(user))
            return false;

        Version other = getNoun(user);
        return other.lessThan(version);
    }

    protected static boolean isVersion(String item) {
        return versionRegex.matcher(item).matches();
    }

    static class Version {
        private List<Integer> items;

        public Version(String item) {
            this.items = parseVersions(item);
        }

        /**
         * Each dot-separated field becomes one integer, in order.
         */
        private List<Integer> parseVersions(String item) {
            String[] fields = item.split("\\.");
            List<Integer> versions = new ArrayList<Integer>();
            for (String field:fields) {
                versions.add(Integer.parseInt(field));
            }

            return versions;
        }

        public boolean greaterThan(Version other) {
            int length1 = this.items.size();
            int length2 = other.items.size();

            // Walks the common prefix and lets the first differing part decide; for 1.3.0 against
            // 1.2.9 the loop returns true at i = 1.
            for (int i = 0; i < length1; ++i) {
                if (i > length2 - 1) {
                    return true;
                }

                int value = this.items.get(i);
                int otherValue = other.items.get(i);

                if (value > otherValue)
                    return true;
                if (value < otherValue)
                    return false;
            }

            // Reached when the lists are equal or this is a shorter prefix of other, so 1.2.3 is
            // not greater than 1.2.3.0.
            return false;
        }

        public boolean lessThan(Version other) {
            // a is less than b exactly when b is greater than a.
            return other.greaterThan(this);
        }
    }
}
