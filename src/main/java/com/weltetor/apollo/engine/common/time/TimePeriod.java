package com.weltetor.apollo.engine.common.time;

/**
 * Minutes of the day from start to end, both included. A start after the end runs over midnight:
 * "22:00-06:00" holds 23:30 and 05:00.
 */
public class TimePeriod {
    private final HourMinute start;
    private final HourMinute end;

    public TimePeriod(HourMinute start, HourMinute end) {
        this.start = start;
        this.end = end;
    }

    public static TimePeriod create(String start, String end) throws IllegalArgumentException {
        return new TimePeriod(HourMinute.readValue(start), HourMinute.readValue(end));
    }

    /**
     * Read TimePeriod from a String.
     * <p>
     * String format is "HH:MM-HH:MM".
     * </p>
     */
    public static TimePeriod readValue(String value) throws IllegalArgumentException {
        String[] items = value.trim().split("-");
        if (items.length != 2) throw new IllegalArgumentException("Invalid time period:" + value);
        return create(items[0], items[1]);
    }

    public boolean contains(HourMinute hourMinute) {
        int minutes = hourMinute.minutes();
        if (start.minutes() <= end.minutes()) {
            return start.minutes() <= minutes && minutes <= end.minutes();
        }
        return minutes >= start.minutes() || minutes <= end.minutes();
    }
}
