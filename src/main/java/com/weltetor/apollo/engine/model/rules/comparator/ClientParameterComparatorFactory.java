/*
 * Picks a comparator by the form of the first threshold value: a float parse is tried first, then
 * the dotted version pattern, and any other text falls back to string ordering.
 */
package com.weltetor.apollo.engine.model.rules.comparator;

import java.util.List;

public class ClientParameterComparatorFactory {

    public ClientParameterComparator createComparator(String noun, List<?> objects) {
        // Only the first element is used, and an empty list makes get(0) throw.
        String item = objects.get(0).toString();

        if (FloatBasedComparator.isFloat(item)) {
            return new FloatBasedComparator(item, noun);
        }

        // Reached only when float parsing failed; for example "1.2.3" does not parse as a float
        // but matches the version pattern, while "1.2" is taken as a float above.
        if (VersionBasedComparator.isVersion(item)) {
            return new VersionBasedComparator(item, noun);
        }

        return new StringBasedComparator(item, noun);
    }
}
