/*
 * Drives a logged-in main screen with a connected watch, then feeds notifications straight into
 * the app's listener and accessibility services and reads back what the watch received. The
 * MSG_REMIND_STATUS preference gates the whole path: with it false nothing reaches the watch, and
 * with it true each notice arrives as three items read through watch.notice(1..3), the source
 * label, the sender and the text. The listener path carries "sender:text" in a notification's
 * ticker, while the accessibility path carries title and text in a Notification attached to the
 * event. Each run(...) advances simulated time so queued writes go out before the checks.
 */
package com.lanrenor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;

import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.utils.NeNotificationService;
import com.lanrenor.fit.utils.NotificationListener;
import com.mireno.android.utils.TXShareFileUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J25: phone notifications (listener and accessibility service) pushed to the watch item by item. */
public class NotificationPushTest extends JobTest {

    @Test
    public void notificationsReachTheWatchItemByItem() throws Exception {
        loggedInWithWatch("13800002501");
        MainActivity main = open(MainActivity.class);
        List<String> asked = new ArrayList<>();
        // Drains every queued activity start and keeps only the actions, so the check below holds
        // whatever order the main screen started things in.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) asked.add(i.getAction());
        // no listener is enabled on this phone: the app opens the settings to ask for notification access
        assertTrue(asked.contains("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        run(10000);
        // setupService creates each service and runs its onCreate, so its callbacks can then be
        // called directly, as the system would.
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        NeNotificationService service = Robolectric.setupService(NeNotificationService.class);

        TXShareFileUtil.getInstance().putBoolean("MSG_REMIND_STATUS", false); // message alerts off: nothing goes
        listener.onNotificationPosted(weChat(listener, "张三:晚上一起吃饭吗"));
        run(3000);
        assertNull(watch.notice(1));

        TXShareFileUtil.getInstance().putBoolean("MSG_REMIND_STATUS", true);
        // The sender is taken up to the first ':' only; the trace gives the sender before it and
        // everything after it, the ':' inside "8:30" included, as the text.
        listener.onNotificationPosted(weChat(listener, "张三:晚上8:30一起吃饭吗"));
        run(6000);
        assertEquals("微信", watch.notice(1));
        assertEquals("张三", watch.notice(2));
        assertEquals("晚上8:30一起吃饭吗", watch.notice(3)); // the text goes whole, its own colon too

        AccessibilityEvent sms = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        sms.setPackageName("com.android.mms");
        // The notification rides in the event's parcelable data; with package com.android.mms the
        // watch gets the SMS label as item 1, as asserted below.
        sms.setParcelableData(new Notification.Builder(service, "m").setContentTitle("王五").setContentText("明天见").build());
        service.onAccessibilityEvent(sms);
        run(4000);
        assertEquals("短信", watch.notice(1));
        assertEquals("王五", watch.notice(2));
        assertEquals("明天见", watch.notice(3));
    }

    /**
     * Builds a posted notification from package com.tencent.mm, with id 1, no tag, the current
     * time as post time and only a ticker set, which is all the listener path needs here.
     */
    private static StatusBarNotification weChat(Context c, String ticker) {
        Notification n = new Notification.Builder(c, "m").setTicker(ticker).build();
        return new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null, 0, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
