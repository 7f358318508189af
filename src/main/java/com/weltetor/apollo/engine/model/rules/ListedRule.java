/*
 * Combines child rules into one decision. Subclasses define which single result settles the
 * outcome (canDecide) and how two results for the same user combine (doMerge). Single-user
 * evaluation walks the rules in order and stops at the first deciding result, while batch
 * evaluation runs each rule only on users still undecided and merges the results per user. init
 * ignores its arguments, and children come through add.
 */
package com.weltetor.apollo.engine.model.rules;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserHelper;
import com.weltetor.apollo.engine.model.api.UserResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ListedRule implements Rule {

    protected List<Rule> rules;

    public ListedRule() {
        rules = new ArrayList<>();
    }

    public List<Rule> getRules() {
        return rules;
    }

    @Override
    public void init(String noun, String verb, List<?> objects) {
    }

    public void add(Rule rule) {
        rules.add(rule);
    }

    protected abstract Boolean canDecide(boolean allow);

    protected abstract Boolean doMerge(Boolean original, boolean current);

    /**
     * stops at the first rule whose result decides the outcome
     */
    @Override
    public boolean allow(User user) {
        // With no rules the answer is false; otherwise it is the result of the last rule
        // evaluated.
        boolean allow = false;
        for (Rule rule : rules) {
            allow = rule.allow(user);
            if (canDecide(allow)) {
                break;
            }
        }

        return allow;
    }

    @Override
    public List<UserResult> allow(List<User> users) {

        if (users.size() == 1) {
            User user = users.get(0);
            boolean allow = allow(user);
            return Collections.singletonList(new UserResult(user, allow));
        }

        List<UserResult> userResults = new ArrayList<>(users.size());

        if (rules.isEmpty()) {
            return createFalseResults(users, userResults);
        }

        // Insertion order keeps users in the order the first rule returned them, which sets the
        // output order.
        Map<User,Boolean> map = new LinkedHashMap<>(users.size());
        List<User> todo = new ArrayList<>(users);
        for (Rule rule : rules) {
            if (todo.size() == 0) {
                break;
            }
            // For a must rule with users A and B, if the first rule gives A true and B false, B's
            // false decides it, and a second rule run on A that gives false merges true && false
            // to false.
            List<UserResult> results = rule.allow(todo);
            merge(map, results);
            filterDecidedUsers(todo,results);

        }
        for (Map.Entry<User, Boolean> entry : map.entrySet()) {
            userResults.add(new UserResult(entry.getKey(), entry.getValue()));
        }

        return userResults;
    }

    private List<UserResult> createFalseResults(List<User> users, List<UserResult> userResults) {

        for (User user : users) {
            userResults.add(new UserResult(user, false));
        }

        return userResults;
    }

    private void filterDecidedUsers(List<User> users, List<UserResult> results) {
        List<UserResult> decided = new ArrayList<>();
        for (UserResult result : results) {
            if (canDecide(result.isAllow())) {
                decided.add(result);
            }
        }
        UserHelper.filterByResult(users, decided);
    }

    private void merge(Map<User,Boolean> map, List<UserResult> results) {
        for (UserResult result : results) {
            User user = result.getUser();
            Boolean allow = map.get(user);
            // A user's first result is stored as is; later ones are folded in with doMerge.
            if (null == allow) {
                map.put(user, result.isAllow());
            } else {
                boolean current = result.isAllow();
                allow = doMerge(allow, current);
                map.put(user, allow);
            }

        }
    }
}
