package com.weltetor.apollo.engine.common.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Instants from start to end, both included. Start and end are "yyyy-MM-dd HH:mm:ss" read at
 * UTC+8, like ChinaCalendar.
 */
public class DateTimePeriod {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Date start;
    private final Date end;

    public DateTimePeriod(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public static DateTimePeriod create(String start, String end) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return new DateTimePeriod(format.parse(start.trim()), format.parse(end.trim()));
    }

    public boolean contains(Date date) {
        return !date.before(start) && !date.after(end);
    }
}
