/*
 * Covers connecting a watch from the intro screen. With Bluetooth off at first, a prompt asks to
 * switch it on. After the system dialog's result, the search screen finds the watch, saves it as
 * JSON in shared preferences and opens a success screen whose Next leads to the main screen. Other
 * cases drop the link to reach the failure screen and retry from it. They also let a search find
 * nothing until its timeout, including on a phone without Bluetooth, which must end with the same
 * toast.
 */
package com.lanrenor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.google.gson.Gson;
import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.R;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.mireno.android.utils.TXShareFileUtil;
import com.vise.baseble.model.BluetoothLeDevice;

import host.StandInWatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** J3: find and connect a watch from the intro pages, with Bluetooth off at first; the outcome screens. */
public class ConnectWatchTest extends JobTest {

    @Test
    public void switchesBluetoothOnThenFindsAndConnectsTheWatch() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SplashPageActivity intro = open(SplashPageActivity.class);
        intro.findViewById(R.id.btnConnect).performClick();
        Activity prompt = follow(intro);
        assertTrue(prompt instanceof OpenBluetoothRemindActivity);
        prompt.findViewById(R.id.btnConfirm).performClick();
        // the system's "turn Bluetooth on?" dialog: the user allows it
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The result of the enable request the prompt started is replayed as OK after the adapter
        // was enabled, as the system dialog would return it.
        shadowOf(prompt).receiveResult(shadowOf(prompt).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Activity search = follow(prompt);
        assertTrue(search instanceof BluetoothConnectRemindActivity);
        run(3000);

        assertTrue(search.isFinishing());
        // The device is stored as Gson JSON under BLUETOOTH_DEVICE; parsing it back gives the
        // address and the object the manager is asked about.
        BluetoothLeDevice saved = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
        assertEquals(StandInWatch.ADDRESS, saved.getAddress());
        assertTrue(BluetoothDeviceManager.getInstance().isConnected(saved));
        Activity result = follow(search);
        assertTrue(texts(result).contains("连接成功"));
        result.findViewById(R.id.btnNext).performClick();
        // Next on the success screen must start MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lostLinkShowsTheFailureScreenWhoseRetryReconnects() throws Exception {
        SplashPageActivity intro = open(SplashPageActivity.class);
        intro.findViewById(R.id.btnConnect).performClick();
        follow(intro);
        run(3000);
        // A disconnection for the watch's address is raised on the application's GATT object to
        // drop the link.
        shadowOf(LanrenorApplication.mBluetoothGatt).notifyDisconnection(StandInWatch.ADDRESS); // the watch goes out of range
        run(500);

        Activity failed = follow(intro);
        assertTrue(texts(failed).contains("连接失败"));
        failed.findViewById(R.id.btnTryAgain).performClick();
        run(2000);
        // The retry must reconnect the device the application holds, and the screen it opens
        // reports success.
        assertTrue(BluetoothDeviceManager.getInstance().isConnected(LanrenorApplication.mDevice));
        assertTrue(texts(follow(failed)).contains("连接成功"));
    }

    @Test
    public void nothingFoundInTenSecondsSaysSo() throws Exception {
        StandInWatch.reset(); // no watch nearby
        SplashPageActivity intro = open(SplashPageActivity.class);
        intro.findViewById(R.id.btnConnect).performClick();
        Activity search = follow(intro);
        run(10500); // the search starts a second after the screen opens
        // The search starts at 1 s and runs 10 s, so the toast is due at 11 s: not shown at 10.5
        // s, shown by 11.5 s.
        assertFalse("未搜索到手表，请确认手表已开机并靠近手机".equals(ShadowToast.getTextOfLatestToast()));
        run(1000);
        assertEquals("未搜索到手表，请确认手表已开机并靠近手机", ShadowToast.getTextOfLatestToast());
        // An empty default means no device was ever saved.
        assertEquals("", TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""));
    }

    @Test
    public void aPhoneWithoutBluetoothFindsNothing() throws Exception {
        // With no adapter at all, the same toast is expected after the same 11 s span.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        open(BluetoothConnectRemindActivity.class);
        run(11500);
        assertEquals("未搜索到手表，请确认手表已开机并靠近手机", ShadowToast.getTextOfLatestToast());
    }
}
