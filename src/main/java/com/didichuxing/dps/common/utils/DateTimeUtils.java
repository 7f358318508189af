/*
 * Turns a Date into text in year-month-day hour:minute:second form, and passes null through as
 * null.
 */
package com.didichuxing.dps.common.utils;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Date and time formatting.
 */
public abstract class DateTimeUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatDateTime(Date date) {
        // DateFormatUtils applies the JVM's default time zone here.
        return date == null ? null : DateFormatUtils.format(date, DATE_TIME_PATTERN);
    }
}
