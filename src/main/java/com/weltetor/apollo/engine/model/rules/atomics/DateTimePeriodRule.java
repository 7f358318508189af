/*
 * Allows every user while the current instant falls inside at least one configured date-time
 * period, ignoring the user. init expects each object to be a list whose first two elements are
 * the start and end strings given to DateTimePeriod.create.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.common.time.DateTimePeriod;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.rules.AtomicRule;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateTimePeriodRule extends AtomicRule {

    public static final String DATE_TIME_PERIOD = "date_time_period";
    private final List<DateTimePeriod> periods = new ArrayList<>();

    @Override
    public String subject() {
        return DATE_TIME_PERIOD;
    }

    @Override
    protected Operator createEqual(List<?> objects) throws Exception {
        initWithObjects(objects);
        return new Operator() {
            @Override
            public boolean doAllow(User user) {
                return containsNow();
            }
        };
    }

    private boolean containsNow() {
        // The time is read on every call, so the answer follows the clock; an empty period list
        // always refuses.
        Date now = new Date();
        for (DateTimePeriod period : periods) {
            if (period.contains(now)) {
                return true;
            }
        }
        return false;
    }

    private void initWithObjects(List<?> objects) throws ParseException {
        for (Object obj : objects) {
            List range = (List) obj;
            // A ParseException from either string propagates out of init.
            periods.add(DateTimePeriod.create(range.get(0).toString(), range.get(1).toString()));
        }
    }
}
