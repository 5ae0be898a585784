package com.lanrenor.fit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.BushuDataActivity;
import com.lanrenor.fit.activity.BushuDayActivity;
import com.lanrenor.fit.activity.MainActivity;

import host.StandInWatch;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowToast;

/**
 * J13: today's summary on the History tab; J14: steps by day, week and month from the History tab,
 * and a day's detail from the month calendar.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the one with the watch first (see HistoryJobTest)
public class StepsTest extends HistoryJobTest {

    @Test
    public void stepsByDayWeekMonthAndTheDayFromTheCalendar() throws Exception {
        String user = "13800001401";
        loggedInNoWatch(user);
        upload(user, steps(-1, "08:00", 1800), steps(-1, "12:30", 2600), steps(-1, "19:00", 6100), steps(0, "00:00", 1500));
        MainActivity main = open(MainActivity.class);
        run(1000);
        Activity steps = fromHistoryTab(main, R.id.llBu);
        assertTrue(steps instanceof BushuDataActivity);
        run(2000);
        assertEquals("1500", text(steps, R.id.txtBushu)); // today

        click(steps, R.id.rbtnYesterday); // 10500 steps of 10000; 0.605 m a step (170 cm); 60 kg
        assertEquals("10500", text(steps, R.id.txtBushu));
        assertEquals("105.0", text(steps, R.id.txtPesent));
        assertEquals("6.35", text(steps, R.id.txtLicheng)); // km
        assertEquals("394.87", text(steps, R.id.txtHot));

        LocalDate today = LocalDate.now();
        boolean yesterdayInWeek = today.getDayOfWeek() != DayOfWeek.MONDAY, yesterdayInMonth = today.getDayOfMonth() > 1;
        click(steps, R.id.rbtnWeek);
        assertEquals(yesterdayInWeek ? "12000" : "1500", text(steps, R.id.txtBushu));
        assertEquals(yesterdayInWeek ? "7.26" : "0.91", text(steps, R.id.txtLicheng));
        assertEquals(yesterdayInWeek ? "1" : "0", text(steps, R.id.txtPesent)); // days the target was reached

        click(steps, R.id.rbtnMonth);
        assertEquals(yesterdayInMonth ? "12000" : "1500", text(steps, R.id.txtBushu));
        tapDay(steps.findViewById(R.id.calendar), today);
        Activity day = follow(steps);
        assertTrue(day instanceof BushuDayActivity);
        run(2000);
        assertEquals(today.toString(), text(day, R.id.txtDate));
        assertEquals("1500", text(day, R.id.txtBushu));
        assertEquals("15.0", text(day, R.id.txtPesent));
    }

    @Test
    public void historyTabShowsTodaysSummary() throws Exception {
        loggedInWithWatch("13800001301");
        watch.load(watchData("steps 0 00:00 2345", "heart 0 00:00 70 60 90", "sleep -1 22:00 1 6", "sleep -1 23:00 2 6"));
        MainActivity main = open(MainActivity.class);
        run(10000); // the watch session uploads the records
        fromHistoryTab(main, R.id.llBu);
        assertEquals("2345", text(main, R.id.txtBu)); // from the watch
        assertEquals("70", text(main, R.id.txtBpm)); // from the server: today's heart rate
        assertEquals("2.0", text(main, R.id.txtHour)); // and last night's 12 ten-minute records
    }

    @Test
    public void tilesAskForALoginFirst() throws Exception {
        StandInWatch.reset();
        MainActivity main = open(MainActivity.class);
        run(1000);
        assertNull(fromHistoryTab(main, R.id.llSleep));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    /** A tap on the day's cell of the month calendar (Sunday first, 32 dp header, 56 dp rows). */
    private static void tapDay(View calendar, LocalDate d) {
        float density = calendar.getResources().getDisplayMetrics().density;
        int cell = d.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + d.getDayOfMonth() - 1;
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7, y = (32 + (cell / 7 + 0.5f) * 56) * density;
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
