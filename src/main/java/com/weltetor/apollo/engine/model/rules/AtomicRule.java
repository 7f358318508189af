/*
 * Base for single-condition rules: init stores the noun and turns the verb into an Operator
 * through one of the create methods, and every allow call then asks that operator. Subclasses must
 * supply createEqual; "!=" wraps it in a negation by default, while ">", "<" and "~" throw unless
 * overridden. init must run before allow, since operator stays null until then.
 */
package com.weltetor.apollo.engine.model.rules;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserResult;

import java.util.ArrayList;
import java.util.List;

public abstract class AtomicRule implements Rule {

    protected Operator operator;
    protected String noun;

    @Override
    public List<UserResult> allow(List<User> users) {
        // Each user is judged on its own, so there is one result per user, in input order.
        List<UserResult> userResults = new ArrayList<>(users.size());
        for (User user : users) {
            boolean allow = allow(user);
            userResults.add(new UserResult(user, allow));
        }
        return userResults;
    }

    @Override
    public boolean allow(User user) {
        return operator.doAllow(user);
    }

    @Override
    public void init(String noun, String verb, List<?> objects) throws Exception {
        this.noun = noun;
        // A null or blank verb becomes "=", so a rule given only a noun and objects is an equality
        // check.
        verb = isBlank(verb) ? "=" : verb;
        switch (verb) {
            case "=":
                operator = createEqual(objects);
                break;
            case "!=":
                operator = createNotEqual(objects);
                break;
            case ">":
                operator = createGreaterThan(objects);
                break;
            case "<":
                operator = createLessThan(objects);
                break;
            case "~":
                operator = createMatch(objects);
                break;
            default:
                // The verb is not trimmed, so " =" passes the blank check but still fails here.
                throw new IllegalArgumentException("Unknown verb:" + verb);
        }
    }

    protected abstract Operator createEqual(List<?> objects) throws Exception;

    protected Operator createNotEqual(List<?> objects) throws Exception {
        // Inequality is the inverse of the subclass's equality operator, so the same objects feed
        // both.
        return new NotEqual(createEqual(objects));
    }

    protected Operator createGreaterThan(List<?> objects) throws Exception {
        throw new UnsupportedOperationException("Not support GreaterThan yet!");
    }

    protected Operator createLessThan(List<?> objects) throws Exception {
        throw new UnsupportedOperationException("Not support LessThan yet!");
    }

    protected Operator createMatch(List<?> objects) throws Exception {
        throw new UnsupportedOperationException("Not support Match yet!");
    }

    protected boolean isBlank(String verb) {
        return verb == null || verb.trim().isEmpty();
    }

    protected interface Operator {
        boolean doAllow(User user);
    }

    protected class NotEqual implements Operator {

        private Operator equalOperator;

        public NotEqual(Operator equalOperator) {
            this.equalOperator = equalOperator;
        }

        @Override
        public boolean doAllow(User user) {
            return !equalOperator.doAllow(user);
        }
    }

    public String getNoun() {
        return noun;
    }
}
