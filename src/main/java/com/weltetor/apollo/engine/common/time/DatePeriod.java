package com.weltetor.apollo.engine.common.time;

/**
 * Dates from start to end, both included.
 */
public class DatePeriod {
    private final YearMonthDate start;
    private final YearMonthDate end;

    public DatePeriod(YearMonthDate start, YearMonthDate end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Read DatePeriod from a String.
     * <p>
     * String format is "yyyy-MM-dd,yyyy-MM-dd" (start,end).
     * </p>
     */
    public static DatePeriod readValue(String value) throws IllegalArgumentException {
        String[] items = value.trim().split(",");
        if (items.length != 2) throw new IllegalArgumentException("Invalid date period:" + value);
        return new DatePeriod(YearMonthDate.readValue(items[0]), YearMonthDate.readValue(items[1]));
    }

    public boolean contains(YearMonthDate date) {
        return start.compareTo(date) <= 0 && date.compareTo(end) <= 0;
    }
}
