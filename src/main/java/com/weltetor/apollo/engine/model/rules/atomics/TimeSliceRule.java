/*
 * Admits users when the current hour and minute from ChinaCalendar lie inside one configured
 * TimeSlice. The user itself is never consulted.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.common.time.ChinaCalendar;
import com.weltetor.apollo.engine.common.time.HourMinute;
import com.weltetor.apollo.engine.common.time.TimeSlice;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.rules.AtomicRule;

import java.util.List;

public class TimeSliceRule extends AtomicRule {
    public static final String TIME_SLICE = "time_slice";
    /**
     * Replaced on each createEqual call, and operators read this field, so every earlier operator
     * also sees the latest slice.
     */
    private TimeSlice timeSlice;


    @Override
    protected Operator createEqual(List<?> objects) throws Exception {
        // Only the first element is parsed. An empty list throws IndexOutOfBoundsException, and
        // further elements are ignored.
        timeSlice = TimeSlice.readValue(objects.get(0).toString());
        return new Operator() {
            @Override
            public boolean doAllow(User user) {
                HourMinute hourMinute = ChinaCalendar.getHourMinute();
                return timeSlice.contains(hourMinute);
            }
        };
    }

    @Override
    public String subject() {
        return TIME_SLICE;
    }
}
