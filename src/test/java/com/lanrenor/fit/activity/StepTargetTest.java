package com.lanrenor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.R;
import com.lanrenor.fit.TestServer;
import com.mireno.android.utils.TXShareFileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J20: the daily step target, picked on the wheel, saved on the server, then sent to the watch. */
public class StepTargetTest extends JobTest {

    @Test
    public void targetIsSavedOnTheServerThenSentToTheWatch() throws Exception {
        loggedInWithWatch("13800002001");
        MainActivity main = open(MainActivity.class);
        run(10000);
        main.findViewById(R.id.llBushuTagSetting).performClick();
        Activity screen = follow(main);
        assertTrue(texts(screen).contains("6.05km")); // the account's plan 10000 at height 170
        Input.turn(screen.findViewById(R.id.lvTag), 4);
        assertTrue(texts(screen).contains("7.26km"));
        TXShareFileUtil prefs = TXShareFileUtil.getInstance();
        assertEquals("12000", prefs.getString("BUSHU_TAG", "")); // kept as soon as the wheel stops

        prefs.putString("USER_CODE", "13800002099"); // an account the server doesn't know: refused
        screen.findViewById(R.id.btnNext).performClick();
        run(1000);
        assertFalse(screen.isFinishing());
        assertEquals(10000, target(watch.setting(0xA6))); // still the session's profile

        prefs.putString("USER_CODE", "13800002001");
        screen.findViewById(R.id.btnNext).performClick();
        TestServer.waitFor(screen::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(12000, target(watch.setting(0xA6)));
        assertTrue(TestServer.post("/user/info", "user_code", "13800002001").contains("\"plan\":\"12000\""));
    }

    @Test
    public void cancelKeepsTheSavedTarget() throws Exception {
        loggedInWithWatch("13800002002"); // the account's plan: 10000
        Activity screen = open(BushuTagSettingACtivity.class);
        screen.findViewById(R.id.btnCancel).performClick();
        assertEquals("10000", TXShareFileUtil.getInstance().getString("BUSHU_TAG", ""));
    }

    /** The A6 profile's 3-byte step target (after sex, age, height, weight, step length, unit). */
    private static int target(int[] a6) {
        return a6[6] << 16 | a6[7] << 8 | a6[8];
    }
}
