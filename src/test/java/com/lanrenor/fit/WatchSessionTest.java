package com.lanrenor.fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenor.fit.activity.MainActivity;
import com.lanrenor.fit.activity.WelcomeActivity;
import com.lanrenor.fit.model.HistoryResultDataListBean.HistoryRequestData;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.view.pulltorefreshlib.PullToRefreshListView;

import org.junit.Test;

/**
 * J9, J10: on connect the app verifies and binds the watch, sets its clock and profile, reads its
 * display info and history, uploads the history to the server and clears it on the watch.
 */
public class WatchSessionTest extends JobTest {

    @Test
    public void connectRunsTheSessionAndShowsTheWatchData() throws Exception {
        loggedInWithWatch("13800000002");
        Activity welcome = open(WelcomeActivity.class); // as the app starts: it links the saved watch
        run(3000);
        MainActivity main = (MainActivity) follow(welcome); // opened with the watch connected, which verifies it more than once
        run(10000);

        assertTrue(LanrenorApplication.isVerifySuccess);
        assertEquals("01.02.03", TXShareFileUtil.getInstance().getString("WATCH_VERSION", "")); // bind (A1) reply
        assertNotNull(watch.setting(0xA5)); // clock
        assertEquals(170, watch.setting(0xA6)[2]); // profile: the account's height
        assertTrue(((TextView) main.findViewById(R.id.txtEle)).getText().toString().contains("76")); // battery (C1)
        ListView timeline = ((PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertTrue(texts(main).contains("1234 步")); // today's steps, read from the watch
        assertEquals(3, timeline.getAdapter().getCount()); // three days of uploaded history back from the server
        HistoryRequestData yesterday = (HistoryRequestData) timeline.getAdapter().getItem(1);
        assertEquals(8.0, yesterday.sleep_long + yesterday.sleep_short, 0.01); // the whole night: every sleep record uploaded
        assertNotNull(watch.setting(0xCD)); // history cleared on the watch after the upload
    }
}
