/*
 * Compares a user's named parameter, parsed as a float, against a threshold parsed once at
 * construction. Users whose value does not parse are neither greater nor less.
 */
package com.weltetor.apollo.engine.model.rules.comparator;

import com.weltetor.apollo.engine.model.api.User;

public class FloatBasedComparator implements ClientParameterComparator<Float> {
    private final float value;
    private final String noun;

    FloatBasedComparator(String item, String noun) {
        // Throws NumberFormatException for non-numeric text, which is why the factory checks
        // isFloat first.
        this.value = Float.parseFloat(item);
        this.noun = noun;
    }

    public Float getNoun(User user) {
        String string = user.getString(this.noun);
        return Float.parseFloat(string);
    }

    public boolean isValidUser(User user) {
        return isFloat(user.getString(this.noun));
    }

    public boolean greaterThan(User user) {
        if (!isValidUser(user))
            return false;

        // Equal values give false here and in lessThan.
        return getNoun(user) > this.value;
    }

    public boolean lessThan(User user) {
        if (!isValidUser(user))
            return false;

        return getNoun(user) < this.value;
    }

    /**
     * Any exception from parsing counts as not a float, so the result is simply false rather than
     * a thrown error.
     */
    protected static boolean isFloat(String item) {
        try {
            Float.parseFloat(item);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
