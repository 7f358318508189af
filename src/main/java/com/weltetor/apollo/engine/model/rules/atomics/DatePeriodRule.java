/*
 * Allows every user while today's date, as given by ChinaCalendar, lies within at least one
 * configured date period; the user is never consulted. During init, each object is read into a
 * period by DatePeriod.readValue from its string form.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.common.time.ChinaCalendar;
import com.weltetor.apollo.engine.common.time.DatePeriod;
import com.weltetor.apollo.engine.common.time.YearMonthDate;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.rules.AtomicRule;

import java.util.ArrayList;
import java.util.List;

public class DatePeriodRule extends AtomicRule {

    public static final String DATE_PERIOD = "date_period";
    private final List<DatePeriod> periods = new ArrayList<>();

    @Override
    public String subject() {
        return DATE_PERIOD;
    }

    @Override
    protected Operator createEqual(List<?> objects) throws Exception {
        initWithObjects(objects);
        return new Operator() {
            @Override
            public boolean doAllow(User user) {
                // The date is read on every call, so the same rule changes its answer as the date
                // moves; with no periods it always refuses.
                return isCurrentDateInsideDatePeriods();
            }
        };
    }

    private boolean isCurrentDateInsideDatePeriods() {
        YearMonthDate yearMonthDate = ChinaCalendar.getYearMonthDate();
        for (DatePeriod period : periods) {
            if (period.contains(yearMonthDate)) {
                return true;
            }
        }
        return false;
    }

    private void initWithObjects(List<?> objects) {
        for (Object obj : objects) {
            periods.add(DatePeriod.readValue(obj.toString()));
        }
    }

}
