/*
 * Drives the My Device tab's hand calibration screen and light switch, and reads the settings the
 * watch received: 0xA4 for calibration, 0xA6 for the profile that carries the light flag. The
 * calibration screen is built from the intent the main screen started, so the test can pause and
 * destroy it itself. Its buttons get raw down and up touch events, since holding, not clicking,
 * keeps the hands turning. The light switch records its state in shared preferences; with no watch
 * connected it refuses and records nothing.
 */
package com.lanrenor.fit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.MotionEvent;
import android.view.View;

import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.R;
import com.lanrenor.fit.TestServer;
import com.mireno.android.utils.TXShareFileUtil;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J27 hand calibration and J28 the watch light, from the My Device tab. */
public class DeviceSettingsTest extends JobTest {

    @Test
    public void calibrationMovesTheHandsStepByStepAndWhileHeld() throws Exception {
        loggedInWithWatch("13800000101");
        MainActivity main = open(MainActivity.class);
        run(10000);
        main.findViewById(R.id.txtPointer).performClick();
        // Building the screen from the started intent, rather than using follow, hands its
        // lifecycle to the controller for the pause and destroy at the end.
        ActivityController<PointeralibrationActivity> screen = Robolectric.buildActivity(PointeralibrationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible();
        run(500);
        assertArrayEquals(new int[] {1, 0, 0, 0}, watch.setting(0xA4)); // calibration mode on

        View hourBack = screen.get().findViewById(R.id.btnShizhenLeft);
        touch(hourBack, MotionEvent.ACTION_DOWN);
        touch(hourBack, MotionEvent.ACTION_UP);
        run(500);
        assertArrayEquals(new int[] {0, 2, 2, 1}, watch.setting(0xA4)); // one step, anticlockwise, hour hand

        View minuteOn = screen.get().findViewById(R.id.btnFenzhenRight);
        touch(minuteOn, MotionEvent.ACTION_DOWN); // held: the screen times the hold (500 ms) on the wall clock
        TestServer.waitFor(() -> Arrays.equals(new int[] {0, 1, 1, 0}, watch.setting(0xA4))); // keeps turning, clockwise, minute hand
        touch(minuteOn, MotionEvent.ACTION_UP);
        run(500);
        assertArrayEquals(new int[] {0, 2, 1, 0}, watch.setting(0xA4));

        screen.get().findViewById(R.id.btnNext).performClick();
        // The screen is taken through pause, stop and destroy after Next, before the last setting
        // is read.
        screen.pause().stop().destroy();
        run(500);
        assertArrayEquals(new int[] {2, 2, 1, 0}, watch.setting(0xA4)); // calibration mode off
    }

    @Test
    public void lightSwitchGoesToTheWatchWithTheProfile() throws Exception {
        loggedInWithWatch("13800000102");
        MainActivity main = open(MainActivity.class);
        run(10000);
        main.findViewById(R.id.sbtnLight).performClick();
        run(1000);
        // The first click turns the light off: the stored status is "0" and byte 10 of the profile
        // is 0; the second click makes it 1.
        assertEquals("0", TXShareFileUtil.getInstance().getString("LIGHT_STATUS", ""));
        int[] profile = watch.setting(0xA6);
        // Byte 2 of the profile must also hold 170, so the whole profile is sent, not the flag
        // alone.
        assertEquals(170, profile[2]);
        assertEquals(0, profile[10]);
        main.findViewById(R.id.sbtnLight).performClick();
        run(1000);
        assertEquals(1, watch.setting(0xA6)[10]);
    }

    @Test
    public void lightSwitchNeedsAConnectedWatch() throws Exception {
        loggedInWithWatch("13800000103");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = open(MainActivity.class);
        run(1000);
        main.findViewById(R.id.sbtnLight).performClick();
        assertEquals("请先连接手表", ShadowToast.getTextOfLatestToast());
        // The empty default shows the refused switch wrote no status.
        assertEquals("", TXShareFileUtil.getInstance().getString("LIGHT_STATUS", ""));
    }

    /**
     * Dispatches a touch of the given action with down time, event time and coordinates all 0
     * straight to the view, so only the action matters to its handler.
     */
    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }
}
