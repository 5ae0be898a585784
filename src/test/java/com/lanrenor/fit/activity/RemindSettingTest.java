/*
 * Opens the remind settings from the main screen, switches call alerts off, moves the interval
 * wheel by a tap, saves, and checks three results: the watch's 0xAA setting, the saved preferences
 * and the toast. The wheel only advances while it is drawn, so the test draws the decor view into
 * a bitmap between short steps of simulated time.
 */
package com.lanrenor.fit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.R;
import com.mireno.android.utils.TXShareFileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J24: the notification switches and interval, saved and sent to the watch. */
public class RemindSettingTest extends JobTest {

    @Test
    public void remindSettingsReachTheWatch() throws Exception {
        loggedInWithWatch("13800002401");
        MainActivity main = open(MainActivity.class);
        run(10000);
        main.findViewById(R.id.llRemindSetting).performClick();
        Activity remind = follow(main);
        remind.findViewById(R.id.sbtnCallNotify).performClick(); // call alerts off
        View wheel = remind.findViewById(R.id.lpInterval);
        long t = SystemClock.uptimeMillis();
        // The tap lands 72 dp below the middle, which is two 36 dp rows, e.g. 144 px at density 2.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f + 72 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)); // a tap two rows down
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The bitmap is only a target for the drawing passes that move the wheel.
        Bitmap screen = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) { // the wheel turns as the screen is drawn
            remind.getWindow().getDecorView().draw(new Canvas(screen));
            // 20 frames of 50 ms give the wheel one simulated second to settle on its new row.
            run(50);
        }
        assertTrue(texts(remind).contains("10 分钟"));
        remind.findViewById(R.id.btnNext).performClick();
        run(1000);
        // Compared element by element, so both the order and the values sent to the watch must
        // match.
        assertArrayEquals(new int[] {1, 0, 1, 10}, watch.setting(0xAA));
        TXShareFileUtil prefs = TXShareFileUtil.getInstance();
        assertFalse(prefs.getBoolean("CALL_REMIND_STATUS", true));
        assertTrue(prefs.getBoolean("MSG_REMIND_STATUS", false));
        assertEquals("10", prefs.getString("REMIND_INTERVAL", ""));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(remind.isFinishing());
    }
}
