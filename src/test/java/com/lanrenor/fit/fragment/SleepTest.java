/*
 * Checks the sleep screen reached from the History tab against a stored night of ten-minute
 * records, and then the share card built from that screen. sleepScreen uploads the night, plus any
 * extra records, before the main screen opens, so the screen's first load already finds them. Each
 * test then clicks period buttons and reads the labels.
 */
package com.lanrenor.fit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.MainActivity;
import com.lanrenor.fit.activity.ShareActivity;
import com.lanrenor.fit.activity.SleepDataActivity;
import com.mireno.android.view.TXHorizontalListView;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.Test;

/** J15: sleep by day, week and month from the History tab; J17: sharing a summary card. */
public class SleepTest extends HistoryJobTest {

    /**
     * The sleep screen from the History tab, last night stored: 1 h light, 1 h deep, awake once (10 min),
     * 30 min light, a gap, 20 min deep (3 h in all), and the given records.
     */
    private Activity sleepScreen(String user, String... more) throws Exception {
        loggedInNoWatch(user);
        // These are 18 records of 10 min each: 9 light (90 min, 1.5 h), 8 deep (80 min, 1.33 h)
        // and 1 awake. The 3.0 h total counts all 18, the awake one included.
        upload(user, sleep(-1, "22:00", 1, 6), sleep(-1, "23:00", 2, 6), sleep(0, "00:00", 0, 1), sleep(0, "00:10", 1, 3),
                sleep(0, "02:00", 2, 2));
        if (more.length > 0) upload(user, more);
        MainActivity main = open(MainActivity.class);
        run(1000);
        Activity sleep = fromHistoryTab(main, R.id.llSleep);
        assertTrue(sleep instanceof SleepDataActivity);
        // Gives the screen time to load its records before the labels are read.
        run(2000);
        return sleep;
    }

    @Test
    public void sleepByDayWeekMonth() throws Exception {
        // The 2 h of light sleep from this night show under yesterday, not under the day before.
        Activity sleep = sleepScreen("13800001501", sleep(-2, "22:00", 1, 12)); // and 2 h light the night before
        assertEquals("3.0", text(sleep, R.id.txtSleepHour));
        assertEquals("1.5", text(sleep, R.id.txtUnSleepHour)); // light
        assertEquals("1.33", text(sleep, R.id.txtDeepSleep));
        assertEquals("1.0", text(sleep, R.id.txtWeek)); // times awake
        assertEquals(19, ((TXHorizontalListView) sleep.findViewById(R.id.listview)).getAdapter().getCount()); // 18 + the gap

        click(sleep, R.id.rbtnYesterday);
        assertEquals("2.0", text(sleep, R.id.txtSleepHour));
        assertEquals("0.0", text(sleep, R.id.txtDeepSleep));
        click(sleep, R.id.rbtnBeforeYesterday); // no night ended that day
        assertEquals("0.0", text(sleep, R.id.txtSleepHour));

        LocalDate today = LocalDate.now();
        boolean bothInWeek = today.getDayOfWeek() != DayOfWeek.MONDAY, bothInMonth = today.getDayOfMonth() > 1;
        click(sleep, R.id.rbtnWeek);
        // Two nights in the week give 3.0 + 2.0 = 5.0 h, or 2.5 h a night; on a Monday only last
        // night counts.
        assertEquals(bothInWeek ? "5.0" : "3.0", text(sleep, R.id.txtTotalHour));
        assertEquals(bothInWeek ? "2.5" : "3.0", text(sleep, R.id.txtLvHour)); // a night on average
        click(sleep, R.id.rbtnMonth);
        assertEquals(bothInMonth ? "5.0" : "3.0", text(sleep, R.id.txtTotalHour));
        assertEquals(bothInMonth ? "2.5" : "3.0", text(sleep, R.id.txtLvHour));
    }

    @Test
    public void shareTheNightsSummary() throws Exception {
        Activity sleep = sleepScreen("13800001701");
        click(sleep, R.id.btnShare);
        Activity share = follow(sleep);
        assertTrue(share instanceof ShareActivity);
        assertTrue(texts(share).contains("3.0 小时"));

        click(share, R.id.btnShare);
        // The share button starts a chooser wrapping an ACTION_SEND intent, whose stream URI names
        // the card file; that file must have been written with some content.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File card = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(card.length() > 0);
    }
}
