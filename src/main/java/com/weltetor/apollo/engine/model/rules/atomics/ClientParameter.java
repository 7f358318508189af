/*
 * Checks one client parameter of the user, with noun as the parameter name. "=" tests membership
 * in a set of values, "!=" inverts that, "~" matches a regular expression, and ">" and "<" defer
 * to a comparator built from the noun and objects. Every check first requires the user to carry
 * the parameter, so a user without it is refused for every verb, including "!=".
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.rules.AtomicRule;
import com.weltetor.apollo.engine.model.rules.comparator.ClientParameterComparator;
import com.weltetor.apollo.engine.model.rules.comparator.ClientParameterComparatorFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientParameter extends AtomicRule {

    private static final Logger logger = LoggerFactory.getLogger(ClientParameter.class);
    public static final String CLIENT_PARAMETER = "client_parameter";
    private Equal equal;

    @Override
    public boolean allow(User user) {
        // The presence check runs first, so operators only read parameters the user has.
        return user.contains(noun) && super.allow(user);
    }

    @Override
    public String subject() {
        return CLIENT_PARAMETER;
    }

    private class Equal implements Operator {
        private HashSet<String> hashSet = new HashSet<>();

        Equal(List<?> objects) {
            for (Object object : objects) {
                // Values are stored by toString, so a configured number 3 matches the parameter
                // string "3".
                hashSet.add(object.toString());
            }
        }

        @Override
        public boolean doAllow(User user) {
            String param = user.getString(noun);
            return hashSet.contains(param);
        }
    }

    private class Match implements Operator {
        private final Pattern pattern;

        Match(String regex) throws Exception {
            this.pattern = Pattern.compile(regex);
        }

        @Override
        public boolean doAllow(User user) {
            String param = user.getString(noun);
            // matches() needs the whole value to fit, so regex "ab" does not accept "abc".
            return pattern.matcher(param).matches();
        }
    }

    @Override
    protected Operator createEqual(List<?> objects) throws Exception {
        equal = new Equal(objects);
        return equal;
    }

    public Set<String> getEqualClientParameters() {
        // Returns the set Equal reads from. equal is set only after "=" or "!=" has been
        // initialised, since the default "!=" path also calls createEqual.
        return equal.hashSet;
    }

    @Override
    protected Operator createMatch(List<?> objects) throws Exception {
        String regex = null;
        try {
            // Only the first object is used as the pattern; a non-String, an empty list or a bad
            // regex is logged and then rethrown from init.
            regex = (String) objects.get(0);
            return new Match(regex);
        } catch (Exception e) {
            logger.error("Failed to compile regex:{}", regex, e);
            throw e;
        }
    }

    private class GreaterThan implements Operator {
        private ClientParameterComparator comparator;

        public GreaterThan(ClientParameterComparator comparator) {
            this.comparator = comparator;
        }

        @Override
        public boolean doAllow(User user) {
            return comparator.greaterThan(user);
        }
    }

    private class LessThan implements Operator {
        private ClientParameterComparator comparator;

        public LessThan(ClientParameterComparator comparator) {
            this.comparator = comparator;
        }

        @Override
        public boolean doAllow(User user) {
            return comparator.lessThan(user);
        }
    }

    @Override
    protected Operator createGreaterThan(List<?> objects) throws Exception {
        return new GreaterThan(createComparator(objects));
    }

    @Override
    protected Operator createLessThan(List<?> objects) throws Exception {
        return new LessThan(createComparator(objects));
    }

    private ClientParameterComparator createComparator(List<?> objects) {
        // The noun is passed in here, and it is available because init stores it before
        // dispatching on the verb.
        ClientParameterComparatorFactory factory = new ClientParameterComparatorFactory();
        return factory.createComparator(noun, objects);
    }
}
