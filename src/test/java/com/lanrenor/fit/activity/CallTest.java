/*
 * Simulates a ringing call with the platform's phone-state broadcast and checks that the watch
 * gets a notice with title, caller name and number. The name comes from a one-entry contacts
 * provider the test registers. Next, the dialer's own call notification is posted to the
 * notification listener to check it adds nothing on top. Then a rejection from the watch must
 * write its log file, and an idle broadcast must reach the watch as setting 0xAB.
 */
package com.lanrenor.fit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.utils.NotificationListener;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J26: an incoming call shown on the watch, the call's end told to it, a call rejected from it. */
public class CallTest extends JobTest {

    @Test
    public void incomingCallReachesTheWatchWithTheCallersName() throws Exception {
        // Registering under the contacts authority before the call rings routes the app's name
        // lookup to the Contacts provider below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        loggedInWithWatch("13800002601");
        open(MainActivity.class);
        run(10000);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13912345678");
        run(10000);
        // Notices 1 to 3 hold, in that order, the title, the contact's name and the caller's
        // number.
        assertEquals("来电", watch.notice(1));
        assertEquals("李四", watch.notice(2));
        assertEquals("13912345678", watch.notice(3));

        // the phone app's own call notification, posted while it rings, is not sent on top
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        Notification n = new Notification.Builder(listener, "c").setTicker("来电 13912345678")
                .setCategory(Notification.CATEGORY_CALL).build();
        // A StatusBarNotification is built by hand with the dialer's package, so the listener sees
        // it as coming from the phone app.
        listener.onNotificationPosted(new StatusBarNotification("com.android.dialer", "com.android.dialer", 1, null, 0, 0,
                n, Process.myUserHandle(), null, System.currentTimeMillis()));
        run(3000);
        assertEquals("13912345678", watch.notice(3));

        watch.rejectCall(); // the app ends the call as far as the platform lets it, and logs it
        run(500);
        // The whole file must equal the expected text, so a second or different write here would
        // fail the check.
        assertEquals("6684ab0000cd62", new String(Files.readAllBytes(Paths.get(Constants.LOG_DIR, "cancel_call.txt")), "UTF-8"));
        // The idle state carries no number; putExtra stores the null as it is.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        run(500);
        assertArrayEquals(new int[] {1, 0, 0, 0, 0xFF}, watch.setting(0xAB)); // call ended
    }

    /**
     * Sends the phone-state broadcast from the application, as the system does on a call, with the
     * state and incoming number as extras.
     */
    private static void phoneState(String state, String number) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** The phone's contacts: one entry. */
    public static class Contacts extends ContentProvider {
        /**
         * Answers every query with the requested columns. The one name is added only when the
         * URI's last segment is the known number, so any other lookup gets an empty cursor. The
         * row holds one value, so it fits a one-column projection.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.getLastPathSegment().equals("13912345678")) c.addRow(new Object[] {"李四"});
            return c;
        }

        /**
         * The remaining operations are never needed by the test and do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
