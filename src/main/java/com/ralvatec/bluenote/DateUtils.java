/*
 * Holds shared SimpleDateFormat pattern strings and helpers that format epoch milliseconds or
 * Dates with them, using the default locale and time zone. It also provides a test for whether two
 * dates fall on the same calendar day.
 */
package com.ralvatec.bluenote;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils
{

    public static String separator = "/";
    public static String colon = ":";
    public static String dateTimeFormat = "dd/MM/yyyy HH:mm";
    public static String shortDateTimeFormat = "d MMM HH:mm";
    public static String dayMonthFormat = "dd MMM";
    public static String dayMonthYearFormat = "d MMM yyyy";
    /**
     * K is the hour on a 0-11 clock, so 13:05 is shown as 1:05, with no AM/PM marker.
     */
    public static String timeFormat = "K" + colon + "mm";
    public static String fileStampFormat = "yyyyMMdd_HHmmss_S";
    public static String isoFormat = "yyyy-MM-dd HH:mm:ss.SSS";
    public static String compactFormat = "yyyyMMddHHmmss";
    public static String dottedFormat = "yyyy.MM.dd-HH.mm";
    public static String amPmFormat = "KK:mm aaa";

    public static String formatMillis(long millis, String format)
    {
        return formatDate(new Date(millis), format);
    }

    public static String formatDate(Date date, String format)
    {
        // A new formatter is built on every call.
        return new SimpleDateFormat(format).format(date);
    }

    public static boolean isSameDay(Date date1, Date date2)
    {
        if (date1 == null || date2 == null)
            throw new IllegalArgumentException("The dates must not be null");
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2)
    {
        if (cal1 == null || cal2 == null)
            throw new IllegalArgumentException("The dates must not be null");
        // The day is decided by comparing era, year and day of year, all in the default time zone.
        // For example, 31 Dec 2014 and 1 Jan 2015 differ in year, so the result is false.
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
}
