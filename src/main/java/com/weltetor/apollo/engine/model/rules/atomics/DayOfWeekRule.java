/*
 * Allows every user on the configured days of the week, comparing the parsed numbers against
 * ChinaCalendar.getDayOfWeek at call time; the user is never consulted.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.common.time.ChinaCalendar;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.rules.AtomicRule;

import java.util.ArrayList;
import java.util.List;

public class DayOfWeekRule extends AtomicRule {

    public static final String DAY_OF_WEEK = "day_of_week";
    private List<Integer> days = new ArrayList<>();

    @Override
    protected Operator createEqual(List<?> objects) throws Exception {
        for (Object obj : objects) {
            // An unparseable day fails init with NumberFormatException instead of being skipped.
            days.add(Integer.parseInt(obj.toString()));
        }

        return new Operator() {
            @Override
            public boolean doAllow(User user) {
                return days.contains(ChinaCalendar.getDayOfWeek());
            }
        };
    }

    @Override
    public String subject() {
        return DAY_OF_WEEK;
    }
}
