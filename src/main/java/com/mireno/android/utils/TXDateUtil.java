package com.mireno.android.utils;

import android.content.Context;

import com.mireno.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and calendar bounds in the default time zone. Weeks run Monday to Sunday.
 */
public class TXDateUtil {

    private static final int[] WEEK_DAYS = {R.string.ri, R.string.yi, R.string.er, R.string.san, R.string.si, R.string.wu, R.string.liu};

    /** "" for a null date. */
    public static String date2Str(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** As "yyyy-MM-dd". */
    public static String date2Str(Date date) {
        return date2Str(date, "yyyy-MM-dd");
    }

    /** Lenient parse (unpadded month and day pass); null when the text does not parse. */
    public static Date str2Date(String text, String pattern) {
        if (text == null) return null;
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Parses "yyyy-MM-dd HH:mm:ss". */
    public static Date str2Date(String text) {
        return str2Date(text, "yyyy-MM-dd HH:mm:ss");
    }

    /** Monday 00:00:00.000 of the date's week. */
    public static Date getFirstWeekDay(Date date) {
        Calendar c = startOfDay(date);
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return c.getTime();
    }

    /** Sunday 23:59:59.999 of the date's week. */
    public static Date getLastWeekDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(getFirstWeekDay(date));
        c.add(Calendar.DAY_OF_MONTH, 6);
        return endOfDay(c);
    }

    /** The 1st of the date's month, 00:00:00.000. */
    public static Date getFirstMonthDay(Date date) {
        Calendar c = startOfDay(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** The last day of the date's month, 23:59:59.999. */
    public static Date getLastMonthDay(Date date) {
        Calendar c = startOfDay(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return endOfDay(c);
    }

    /** Now, one calendar day back. */
    public static Date getYesterday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTime();
    }

    public static boolean isToday(Date date) {
        return sameDay(date, Calendar.getInstance());
    }

    public static boolean isYesterday(Date date) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return sameDay(date, c);
    }

    /** The day of millis as "yyyy-MM-dd" (also used in file names). */
    public static String formatDay(long millis) {
        return date2Str(new Date(millis), "yyyy-MM-dd");
    }

    /** A file-name-safe timestamp to the millisecond: "yyyyMMddHHmmssSSS". */
    public static String getMillisStamp(Date date) {
        return date2Str(date, "yyyyMMddHHmmssSSS");
    }

    /** The weekday label (周一 … 周日) of a "yyyy-MM-dd" date; "" when it does not parse. */
    public static String getWeek(String yyyyMMdd, Context context) {
        Date date = str2Date(yyyyMMdd, "yyyy-MM-dd");
        if (date == null) return "";
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return context.getString(WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Date endOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTime();
    }

    private static boolean sameDay(Date date, Calendar day) {
        if (date == null) return false;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
