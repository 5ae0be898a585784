/*
 * Opens the sedentary and heart-rate screens, turns their wheels with Input.turn, saves, and
 * checks the toast, the watch setting (0xA9 or 0xD3) and the JSON the server stored. Defaults come
 * from the server, so a freshly logged-in account shows them, and reopening a screen shows what
 * was saved. Two more tests show that the minute wheels stop at 59 and that a refused save shows
 * the empty view and sends nothing to the watch.
 */
package com.lanrenor.fit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.R;
import com.lanrenor.fit.TestServer;
import com.mireno.android.utils.TXShareFileUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J22 sedentary reminder, J23 heart-rate detection: loaded from and saved to the server, then sent to the watch. */
public class ReminderSettingsTest extends JobTest {

    @Test
    public void sedentaryReminderIsSavedAndSentToTheWatch() throws Exception {
        loggedInWithWatch("13800002201");
        MainActivity main = open(MainActivity.class);
        run(10000);
        main.findViewById(R.id.txtSedentary).performClick();
        Activity screen = follow(main);
        run(500);
        // The range is one text with two spaces on each side of the dash, so that exact spacing is
        // part of the check.
        assertTrue(texts(screen).containsAll(List.of("09:00  -  18:00", "1.0"))); // the server's defaults
        Input.turn(screen.findViewById(R.id.lpStartHour), 1);
        // Two rows down take the end minute from 00 to 02.
        Input.turn(screen.findViewById(R.id.lpEndMinute), 2);
        // One row takes the interval from 1.0 hours to 1.5, which the watch and the server receive
        // as 90 minutes.
        Input.turn(screen.findViewById(R.id.lpIntervalMinute), 1);
        assertTrue(texts(screen).containsAll(List.of("10:00  -  18:02", "1.5")));
        screen.findViewById(R.id.btnNext).performClick();
        TestServer.waitFor(screen::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[] {1, 10, 0, 18, 2, 90}, watch.setting(0xA9)); // "1" though the switch stays off
        // The server keeps hours and minutes as two-digit strings such as "00" and "02" and the
        // interval in minutes, with sign and active both "0" here.
        assertTrue(TestServer.post("/setting/sedentary", "user_code", "13800002201").contains(
                "{\"sign\":\"0\",\"active\":\"0\",\"start_hour\":\"10\",\"start_minutes\":\"00\",\"end_hour\":\"18\",\"end_minutes\":\"02\",\"interval\":\"90\"}"));

        main.findViewById(R.id.txtSedentary).performClick(); // opened again: what was saved
        Activity again = follow(main);
        run(500);
        assertTrue(texts(again).containsAll(List.of("10:00  -  18:02", "1.5")));
    }

    @Test
    public void heartRateIntervalIsSavedAndSentToTheWatch() throws Exception {
        loggedInWithWatch("13800002202");
        MainActivity main = open(MainActivity.class);
        run(10000);
        main.findViewById(R.id.txtHeartSetting).performClick();
        Activity screen = follow(main);
        run(500);
        assertTrue(texts(screen).containsAll(List.of("08:00  -  22:00", "30")));
        // One row up takes the end hour from 22 to 21.
        Input.turn(screen.findViewById(R.id.lpEndHour), -1);
        // One row takes the interval from 30 to 60.
        Input.turn(screen.findViewById(R.id.lpIntervalMinute), 1);
        screen.findViewById(R.id.sbtnNotify).performClick(); // on (the server's default is off)
        screen.findViewById(R.id.btnNext).performClick();
        TestServer.waitFor(screen::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[] {1, 60}, watch.setting(0xD3)); // only the interval reaches the watch
        // Here sign and active are both "1" because the switch was turned on.
        assertTrue(TestServer.post("/setting/heart", "user_code", "13800002202").contains(
                "{\"sign\":\"1\",\"active\":\"1\",\"start_hour\":\"08\",\"start_minutes\":\"00\",\"end_hour\":\"21\",\"end_minutes\":\"00\",\"interval\":\"60\"}"));
    }

    @Test
    public void minuteWheelsEndAt59() throws Exception {
        loggedInWithWatch("13800002204");
        for (String kind : new String[] {"sedentary", "heart"}) {
            // Both kinds are saved with end minute 59 through the server's save endpoint before
            // any screen opens, so each screen loads 18:59.
            TestServer.post("/setting/" + kind + "/save", "user_code", "13800002204", "active", "1", "start_hour", "09",
                    "start_minutes", "00", "end_hour", "18", "end_minutes", "59", "interval", "60");
        }
        for (Class<? extends Activity> cls : List.of(SedentarySettingACtivity.class, HeartSettingActivity.class)) {
            Activity screen = open(cls);
            run(500);
            Input.turn(screen.findViewById(R.id.lpEndMinute), 1); // a row past the last minute
            // The class's simple name is the assertion message, so a failure names the screen.
            assertTrue(cls.getSimpleName(), texts(screen).contains("09:00  -  18:59"));
        }
    }

    @Test
    public void aRefusedSaveShowsTheEmptyViewAndSendsNothing() throws Exception {
        loggedInWithWatch("13800002203");
        // The saved user code is overwritten after login, so the save names an unknown account
        // while the watch stays connected.
        TXShareFileUtil.getInstance().putString("USER_CODE", "13800002299"); // no such account on the server
        Activity screen = open(SedentarySettingACtivity.class);
        run(500);
        screen.findViewById(R.id.btnNext).performClick();
        run(500);
        // The cast reads noDataView, which expects the settings screen to extend BaseActivity.
        assertEquals(View.VISIBLE, ((BaseActivity) screen).noDataView.getVisibility());
        // Null means the watch received no 0xA9 setting at all.
        assertNull(watch.setting(0xA9));
    }
}
