/*
 * Orders a user's named parameter against a fixed string by String.compareTo, and treats every
 * user as valid.
 */
package com.weltetor.apollo.engine.model.rules.comparator;

import com.weltetor.apollo.engine.model.api.User;

public class StringBasedComparator implements ClientParameterComparator<String> {
    private final String item;
    private final String noun;

   public StringBasedComparator(String item, String noun) {
       this.item = item;
       this.noun = noun;
   }

    @Override
    public boolean isValidUser(User user) {
        return true;
    }

    @Override
    public String getNoun(User user) {
        return user.getString(this.noun);
    }

    @Override
    public boolean greaterThan(User user) {
        // Ordering is by character code, so "10".compareTo("9") is negative and "10" counts as
        // less than "9"; equal strings give false both ways.
        return getNoun(user).compareTo(item) > 0;
    }

    @Override
    public boolean lessThan(User user) {
        return getNoun(user).compareTo(item) < 0;
    }
}
