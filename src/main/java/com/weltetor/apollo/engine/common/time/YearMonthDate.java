/*
 * Value type for a calendar date, parsed from text by readValue and ordered by year, then month,
 * then day. equals and hashCode agree with that order, so a date can serve as a map key and as the
 * bounds DatePeriod compares against.
 */
package com.weltetor.apollo.engine.common.time;

/**
 * A calendar date; month 1 is January.
 */
public class YearMonthDate implements Comparable<YearMonthDate> {
    private final int year;
    private final int month;
    private final int date;

    public YearMonthDate(int year, int month, int date) {
        this.year = year;
        this.month = month;
        this.date = date;
    }

    /**
     * Read YearMonthDate from a String.
     * <p>
     * String format is "yyyy-MM-dd", e.g. "2018-3-9" or "2018-03-09".
     * </p>
     */
    public static YearMonthDate readValue(String value) throws IllegalArgumentException {
        String[] items = value.trim().split("-");
        // "2018-03-09" splits into three parts; a missing or extra hyphen fails here. A part that
        // is not a number throws NumberFormatException, which is itself an
        // IllegalArgumentException.
        if (items.length != 3) throw new IllegalArgumentException("Invalid date:" + value);
        int month = Integer.parseInt(items[1].trim());
        if (!(month >= 1 && month <= 12)) throw new IllegalArgumentException("Invalid month:" + month);
        int date = Integer.parseInt(items[2].trim());
        // The day is checked only against 1 to 31, whatever the month, and the year has no range
        // check.
        if (!(date >= 1 && date <= 31)) throw new IllegalArgumentException("Invalid date:" + date);
        return new YearMonthDate(Integer.parseInt(items[0].trim()), month, date);
    }

    @Override
    public int compareTo(YearMonthDate o) {
        if (year != o.year) return Integer.compare(year, o.year);
        if (month != o.month) return Integer.compare(month, o.month);
        return Integer.compare(date, o.date);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return compareTo((YearMonthDate) o) == 0;
    }

    @Override
    public int hashCode() {
        // 2018-03-09 hashes to 20180309, and equal dates always give equal codes.
        return (year * 100 + month) * 100 + date;
    }
}
