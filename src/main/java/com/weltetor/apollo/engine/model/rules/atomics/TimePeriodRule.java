/*
 * Admits users when the current hour and minute from ChinaCalendar fall within any configured
 * period. createEqual parses each element into a TimePeriod and appends it to periods. The
 * operator reads the clock on each call and ignores the user.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.common.time.ChinaCalendar;
import com.weltetor.apollo.engine.common.time.HourMinute;
import com.weltetor.apollo.engine.common.time.TimePeriod;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.rules.AtomicRule;

import java.util.ArrayList;
import java.util.List;

public class TimePeriodRule extends AtomicRule {

    public static final String TIME_PERIOD = "time_period";
    private List<TimePeriod> periods = new ArrayList<TimePeriod>();

    @Override
    public String subject() {
        return TIME_PERIOD;
    }

    @Override
    protected Operator createEqual(List<?> objects) throws Exception {

        for (Object obj : objects) {
            // A list element is read as a start/end pair from its first two items. Extra items are
            // ignored, and fewer than two throws IndexOutOfBoundsException.
            if (obj instanceof List) {
                List objList = (List) obj;
                periods.add(TimePeriod.create(objList.get(0).toString(), objList.get(1).toString()));
            } else {
                // Any other element is parsed from its string form.
                periods.add(TimePeriod.readValue(obj.toString()));
            }
        }

        return new Operator() {
            @Override
            public boolean doAllow(User user) {
                HourMinute hourMinute = ChinaCalendar.getHourMinute();
                for (TimePeriod period : periods) {
                    if (period.contains(hourMinute)) {
                        return true;
                    }
                }
                // With no periods, or none containing the current time, the user is rejected.
                return false;
            }
        };
    }
}
