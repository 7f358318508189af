/*
 * Reads the current date and time fields at a fixed UTC+8 offset and converts Calendar's numbering
 * to human ranges: months 1 to 12 and weekdays 1 (Monday) to 7 (Sunday). Each public getter takes
 * its own Calendar snapshot, so separate calls can straddle a boundary. getYearMonthDate and
 * getHourMinute read all their fields from one snapshot.
 */
package com.weltetor.apollo.engine.common.time;

import java.util.Calendar;
import java.util.TimeZone;

public class ChinaCalendar {
    /**
     * A fixed GMT+08:00 offset has no daylight saving shifts.
     */
    private final static TimeZone china = TimeZone.getTimeZone("GMT+08:00");

    private static Calendar getCalendar() {
        return Calendar.getInstance(china);
    }

    public static int getYear() {
        Calendar calendar = getCalendar();
        return _getYear(calendar);
    }

    public static int getMonth() {
        Calendar calendar = getCalendar();
        return _getMonth(calendar);
    }

    public static int getDate() {
        Calendar calendar = getCalendar();
        return _getDate(calendar);
    }

    public static int getDayOfWeek() {
        Calendar calendar = getCalendar();
        return _getDayOfWeek(calendar);
    }

    public static int getHour() {
        Calendar calendar = getCalendar();
        return _getHour(calendar);
    }

    public static int getMinute() {
        Calendar calendar = getCalendar();
        return _getMinute(calendar);
    }

    public static int getSecond() {
        Calendar calendar = getCalendar();
        return _getSecond(calendar);
    }

    public static YearMonthDate getYearMonthDate() {
        Calendar calendar = getCalendar();
        int year = _getYear(calendar);
        int month = _getMonth(calendar);
        int date = _getDate(calendar);
        return new YearMonthDate(year, month, date);
    }

    public static HourMinute getHourMinute() {
        Calendar calendar = getCalendar();
        return new HourMinute(_getHour(calendar), _getMinute(calendar));
    }

    private static int _getDayOfWeek(Calendar calendar) {
        // Calendar numbers Sunday 1 through Saturday 7; subtracting one gives Monday 1 and Sunday
        // 0, and Sunday's 0 is remapped to 7.
        int day =  calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    private static int _getDate(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static int _getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    private static int _getMonth(Calendar calendar) {
        // Calendar.MONTH is zero-based, so January's 0 becomes 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    private static int _getMinute(Calendar calendar) {
        return calendar.get(Calendar.MINUTE);
    }

    private static int _getHour(Calendar calendar) {
        // HOUR_OF_DAY gives 0 to 23 rather than the 12-hour clock.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    private static int _getSecond(Calendar calendar) {
        return calendar.get(Calendar.SECOND);
    }
}
