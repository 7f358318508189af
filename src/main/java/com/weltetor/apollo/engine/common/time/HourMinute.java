/*
 * Immutable hour-and-minute value with value equality. It is parsed from "HH:MM" text and can be
 * converted to minutes since midnight.
 */
package com.weltetor.apollo.engine.common.time;

public class HourMinute {
    private final int hour;
    private final int minute;

    public HourMinute(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Read HourMinute from a String.
     * <p>
     * String format is "HH:MM".
     * </p>
     */
    public static HourMinute readValue(String value) throws IllegalArgumentException {
        // Parts are trimmed and anything after the second part is ignored, so " 9 : 05 :30" gives
        // 9:05. Input with no colon throws ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException, which is an IllegalArgumentException.
        String[] items = value.trim().split(":");
        int hour = Integer.parseInt(items[0].trim());
        if (!(hour >= 0 && hour <= 23)) throw new IllegalArgumentException("Invalid hour:" + hour);
        int minute = Integer.parseInt(items[1].trim());
        if (!(minute >= 0 && minute <= 59)) throw new IllegalArgumentException("Invalid minute:" + minute);
        return new HourMinute(hour, minute);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HourMinute that = (HourMinute) o;

        if (hour != that.hour) return false;
        return minute == that.minute;

    }

    @Override
    public int hashCode() {
        int result = hour;
        result = 31 * result + minute;
        return result;
    }

    /**
     * For example, 09:30 gives 570; values built by readValue fall in 0 to 1439.
     */
    public int minutes() {
        return  hour * 60 + minute;
    }
}
