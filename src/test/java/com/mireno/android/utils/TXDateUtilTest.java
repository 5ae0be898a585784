/*
 * Robolectric tests of the date helpers: week bounds from Monday to Sunday, month bounds, formats
 * round-tripped through parsing, weekday labels, and today and yesterday checks. Most cases use
 * fixed calendar dates, so the expected strings do not depend on when the tests run.
 */
package com.mireno.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The date rules the week, month and day history screens build their requests and labels on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TXDateUtilTest {

    private static Date day(String text) {
        // The one-argument str2Date needs a full date and time, so a time of day is appended to
        // each date.
        return TXDateUtil.str2Date(text + " 12:30:00");
    }

    @Test
    public void weeksRunMondayToSunday() {
        String[][] cases = {
                {"2024-05-13", "2024-05-13", "2024-05-19"}, // a Monday
                {"2024-05-16", "2024-05-13", "2024-05-19"}, // a Thursday
                {"2024-05-19", "2024-05-13", "2024-05-19"}, // a Sunday belongs to the week before it
                {"2024-12-31", "2024-12-30", "2025-01-05"}, // across the year
        };
        for (String[] c : cases) {
            assertEquals(c[1], TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(day(c[0])), "yyyy-MM-dd"));
            assertEquals(c[2], TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(day(c[0])), "yyyy-MM-dd"));
        }
        // The "last week" tab steps one day back from the first day of this week.
        Date previous = new Date(TXDateUtil.getFirstWeekDay(day("2024-05-16")).getTime() - 24 * 60 * 60 * 1000);
        // 2024-05-13 less one day is Sunday 2024-05-12, which falls in the week of 6 to 12 May.
        assertEquals("2024-05-06", TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(previous), "yyyy-MM-dd"));
        assertEquals("2024-05-12", TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(previous), "yyyy-MM-dd"));
    }

    @Test
    public void monthBoundsUseTheDateOnlyDefaultFormat() {
        // The pattern's two-digit fields still accept the single-digit month and day.
        Date date = TXDateUtil.str2Date("2024-2-7", "yyyy-MM-dd"); // unpadded, as DateBean.getSolar() gives it
        assertEquals("2024-02-01", TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(date)));
        // 2024 is a leap year, so February ends on the 29th; the one-argument date2Str gives the
        // date alone.
        assertEquals("2024-02-29", TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(date)));
    }

    @Test
    public void formatsMatchWhatTheCallersParse() {
        Date recTime = TXDateUtil.str2Date("2024-05-16 07:05:09");
        assertEquals("2024-05-16 07:05:09", TXDateUtil.date2Str(recTime, "yyyy-MM-dd HH:mm:ss"));
        assertEquals("20240516070509", TXDateUtil.date2Str(recTime, "yyyyMMddHHmmss"));
        // The millisecond stamp is the yyyyMMddHHmmss form followed by three millisecond digits,
        // here 000.
        assertEquals("20240516070509000", TXDateUtil.getMillisStamp(recTime));
        assertEquals("2024-05-16", TXDateUtil.formatDay(recTime.getTime()));
        assertNull(TXDateUtil.str2Date("2024-05-16")); // a date alone is not a rec_time
        // A custom pattern using Chinese year, month and day markers also parses.
        assertEquals("1990-03-04", TXDateUtil.date2Str(TXDateUtil.str2Date("1990年03月04日", "yyyy年MM月dd日"), "yyyy-MM-dd"));
    }

    @Test
    public void weekLabelsAndRelativeDays() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("周一", TXDateUtil.getWeek("2024-05-13", context));
        assertEquals("周日", TXDateUtil.getWeek("2024-05-19", context));
        // These checks use the current clock, so they hold on whatever day the tests run.
        assertEquals(true, TXDateUtil.isToday(new Date()));
        assertEquals(true, TXDateUtil.isYesterday(TXDateUtil.getYesterday()));
        assertEquals(false, TXDateUtil.isToday(TXDateUtil.getYesterday()));
    }
}
