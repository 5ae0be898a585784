package com.lanrenor.fit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lanrenor.fit.activity.FeedBackActivity;
import com.lanrenor.fit.activity.SleepDataActivity;
import com.mireno.android.event.TXNetworkEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * How screens get network results (BaseActivity, BaseFragment): 200 with a body goes to
 * onResponseSuccess, 200 without one to onResponseDataEmpty, any other status to onResponseFailed.
 */
public class NetworkDispatchTest extends JobTest {

    private static void deliver(int status, String body, String tag, String message) throws Exception {
        EventBus.getDefault().post(new TXNetworkEvent(status, body == null ? null : new JSONObject(body), tag, message));
        run(100);
    }

    @Test
    public void activity() throws Exception {
        open(FeedBackActivity.class);
        deliver(200, "{\"code\":1,\"msg\":\"反馈太频繁\"}", "URL_FEED_BACK", "");
        assertEquals("反馈太频繁", ShadowToast.getTextOfLatestToast()); // success path, code != 0: its msg
        deliver(500, null, "URL_FEED_BACK", "HTTP 500 Server Error");
        assertEquals("HTTP 500 Server Error", ShadowToast.getTextOfLatestToast()); // failure path: the message
        int shown = ShadowToast.shownToastCount();
        deliver(200, null, "URL_FEED_BACK", "");
        assertEquals(shown, ShadowToast.shownToastCount()); // empty: nothing
    }

    @Test
    public void fragment() throws Exception {
        Activity sleep = open(SleepDataActivity.class);
        run(2000); // its own request (no login: refused) comes back first
        deliver(200, "{\"code\":0,\"data\":{\"sum_hour\":7.5,\"qxcs\":2,\"sleep_short\":4,\"sleep_long\":3.5,\"data\":[]}}",
                "URL_GET_SLEEP_DATA", "");
        assertEquals("7.5", text(sleep, R.id.txtSleepHour));
        assertEquals("3.5", text(sleep, R.id.txtDeepSleep));
        deliver(500, null, "URL_GET_SLEEP_DATA", "HTTP 500");
        deliver(200, null, "URL_GET_SLEEP_DATA", "");
        assertEquals("7.5", text(sleep, R.id.txtSleepHour)); // neither a failure nor an empty reply touches the labels
    }

    private static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}
