/*
 * Follows the main screen's connect button through three situations: a manual disconnect that
 * forgets the saved watch, a new connection made through the search screen, and a link loss raised
 * on the shadow GATT followed by the reconnect link. The button's text serves as the visible
 * connection state at each step. Preferences and the device manager confirm what the text shows.
 */
package com.lanrenor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.R;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.mireno.android.utils.TXShareFileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J29: disconnect the watch by hand, connect it again by a search, and reconnect it after the link was lost. */
public class ReconnectTest extends JobTest {

    @Test
    public void disconnectAndReconnectByHand() throws Exception {
        loggedInWithWatch("13800000301");
        MainActivity main = open(MainActivity.class);
        run(10000);
        TextView button = main.findViewById(R.id.btnDisconnect);
        assertEquals("断开连接", button.getText().toString());

        button.performClick();
        run(1000);
        assertEquals("连接设备", button.getText().toString());
        assertEquals("手表连接已断开", ShadowToast.getTextOfLatestToast());
        assertFalse(BluetoothDeviceManager.getInstance().isConnected(LanrenorApplication.mDevice));
        assertEquals("", TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", "?"));
        assertEquals("", TXShareFileUtil.getInstance().getString("BINDADDRESS", "?"));
        // Consumes that start so that the next getNextStartedActivity returns the one caused by
        // the reconnect click.
        shadowOf(main).getNextStartedActivity(); // the main screen brought back to front on the disconnect
        main.findViewById(R.id.txtReconnect).performClick(); // no saved watch any more
        // With no saved address left, the reconnect link opens the Bluetooth reminder screen
        // instead of connecting.
        assertEquals(OpenBluetoothRemindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        button.performClick();
        Activity search = follow(main);
        assertTrue(search instanceof BluetoothConnectRemindActivity);
        // On the search screen reached this way the next button is hidden; run(5000) then lets the
        // search and the connection complete.
        assertEquals(View.GONE, search.findViewById(R.id.btnNext).getVisibility());
        run(5000);
        assertEquals("断开连接", button.getText().toString());
        assertTrue(LanrenorApplication.isVerifySuccess);
        assertEquals(watch.address(), TXShareFileUtil.getInstance().getString("BINDADDRESS", ""));

        // notifyDisconnection reports the link as lost without the app asking for it, unlike the
        // button path, so the saved address stays and the reconnect link below can use it.
        shadowOf(LanrenorApplication.mBluetoothGatt).notifyDisconnection(watch.address()); // out of range
        run(1000);
        assertEquals("连接设备", button.getText().toString());
        main.findViewById(R.id.txtReconnect).performClick();
        run(5000);
        assertEquals("断开连接", button.getText().toString());
        assertEquals("手表已重新连接", ShadowToast.getTextOfLatestToast());
    }
}
