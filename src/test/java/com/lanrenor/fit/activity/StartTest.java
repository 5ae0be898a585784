/*
 * Opens the launcher, advances simulated time so its delayed routing fires, and follows the
 * activity it started. A fresh install goes to the intro pages. A logged-in profile with a saved
 * watch goes to the four-tab main screen and connects that watch. With Bluetooth unsupported the
 * launcher shows a toast and finishes instead.
 */
package com.lanrenor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.mireno.android.utils.TXShareFileUtil;
import com.vise.baseble.model.BluetoothLeDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** J1, J2: the launcher routes a first start to the intro pages and a later one to the main screen. */
public class StartTest extends JobTest {

    @Test
    public void firstStartShowsTheIntroPages() throws Exception {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        // Simulated time lets the launcher's delayed start fire before follow looks for it.
        run(2500);
        Activity intro = follow(welcome);
        assertTrue(intro instanceof SplashPageActivity);
        assertTrue(texts(intro).contains("记录每一步"));
    }

    @Test
    public void laterStartOpensTheMainScreenAndConnectsTheSavedWatch() throws Exception {
        loggedInWithWatch("13800000001");
        WelcomeActivity welcome = open(WelcomeActivity.class);
        run(2500);
        Activity main = follow(welcome);
        assertTrue(main instanceof MainActivity);
        assertEquals(4, ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
        // The saved watch is stored as JSON under BLUETOOTH_DEVICE, and parsing it back gives the
        // device object the manager is asked about.
        BluetoothLeDevice saved = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
        assertTrue(BluetoothDeviceManager.getInstance().isConnected(saved));
    }

    @Test
    public void laterStartOnAPhoneWithoutBluetoothSaysSoAndCloses() throws Exception {
        loggedInWithWatch("13800000002");
        // Set after the login setup but before the launcher opens, so the launcher finds no
        // Bluetooth support.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        WelcomeActivity welcome = open(WelcomeActivity.class);
        run(2500);
        assertEquals("蓝牙设备不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
    }
}
