/*
 * Covers the Mine tab of the main screen. Logging out must tell the watch, clear the saved account
 * and watch preferences, and leave the tab asking for a login. Editing personal info and the
 * avatar is checked by querying /user/info on the test server and by reopening the screen. Small
 * helpers locate the Mine fragment's view, narrow the watch's recorded values to bytes, drag a
 * wheel by one row, search a view tree by class and text, and read a single server field. The info
 * test runs in native graphics mode so that decoding a text file as a picture fails.
 */
package com.lanrenor.fit.activity;

import static com.lanrenor.fit.activity.AccountTest.pref;
import static com.lanrenor.fit.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.R;
import com.lanrenor.fit.TestServer;
import com.lanrenor.fit.fragment.MineFragment;
import com.lanrenor.fit.view.loopview.LoopView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J8 log out and unbind, J18 personal info and avatar: from the Mine tab of the main screen. */
public class ProfileTest extends JobTest {

    /**
     * Scans the fragments attached to the main activity and returns the root view of the first
     * MineFragment; if none is attached, the test fails.
     */
    private static View mine(MainActivity main) {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return ((MineFragment) f).getView();
        }
        throw new AssertionError("no Mine tab");
    }

    @Test
    public void exitUnbindsTheWatchAndLogsOut() throws Exception {
        loggedInWithWatch("13800000011");
        MainActivity main = open(MainActivity.class);
        run(10000);
        assertTrue(LanrenorApplication.isVerifySuccess);

        mine(main).findViewById(R.id.btnExit).performClick();
        run(2000);
        // The watch records the sent values as ints; bytes() narrows them so that decoding them as
        // UTF-8 yields the user code the app sent.
        assertEquals("13800000011", new String(bytes(watch.setting(0xA3)), "UTF-8")); // cmd_A3 with the user code
        // pref reads a saved string, and an empty string here means the value was cleared on
        // logout.
        assertEquals("", pref("USER_CODE"));
        assertEquals("", pref("BLUETOOTH_DEVICE"));
        assertEquals("", pref("BINDADDRESS"));
        assertTrue(texts(main).contains("点击连接手表"));
        mine(main).findViewById(R.id.txtPersonalInfo).performClick();
        // After logout, opening personal info is blocked and the toast asks the user to log in
        // first.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        View login = mine(main).findViewById(R.id.btnLogin);
        assertTrue(login.isShown());
        login.performClick();
        assertTrue(follow(main) instanceof LoginActivity);
    }

    /**
     * Keeps only the low 8 bits of each int, e.g. 0x31 becomes the byte for '1'; any value above
     * 255 would lose its high bits.
     */
    private static byte[] bytes(int[] v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    /** Drags a wheel up by one row (the next value), as a finger would. */
    private static void nextRow(View wheel) {
        // One row is 36 dp converted to pixels by the screen density, e.g. 72 px at density 2.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, row = 36 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The drag moves up by one row over a second and lifts a second later, keeping the finger
        // slow at about one row per second.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - row, 0));
    }

    /**
     * Depth-first search that returns the first view, in child order, that is an instance of cls
     * and, when text is non-null, whose text matches; a non-null text needs cls to be TextView or
     * a subclass because of the cast.
     */
    private static View find(View v, Class<?> cls, String text) {
        if (cls.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), cls, text);
            if (found != null) return found;
        }
        return null;
    }

    private static String server(String user, String field) throws Exception {
        String body = TestServer.post("/user/info", "user_code", user);
        // Parses the response and reads data.field as a string; a missing field or a non-object
        // data member throws, which fails the test.
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get(field).getAsString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // so that a file that is no picture does not decode
    public void editedInfoAndAvatarReachTheServer() throws Exception {
        loggedInWithWatch("13800000012");
        MainActivity main = open(MainActivity.class);
        mine(main).findViewById(R.id.txtPersonalInfo).performClick();
        Activity info = follow(main);
        type(info, R.id.editName, "跑者");
        type(info, R.id.editHeight, "181");
        // The weight is cleared so that the first save is refused and the screen stays open.
        type(info, R.id.editWeight, "");
        info.findViewById(R.id.rbtnWoman).performClick();
        info.findViewById(R.id.btnNext).performClick();
        run(500);
        assertFalse(info.isFinishing()); // an empty weight is not sent

        type(info, R.id.editWeight, "52");
        info.findViewById(R.id.txtBirthday).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // With a null text, find returns the first LoopView in the dialog's tree.
        nextRow(find(picker, LoopView.class, null)); // the year wheel: 1990 -> 1991
        run(200);
        find(picker, TextView.class, "确定").performClick();
        info.findViewById(R.id.btnNext).performClick();
        // The save goes through the server, so the test waits for the screen to finish rather than
        // checking right away.
        TestServer.waitFor(info::isFinishing);
        assertEquals("1991-01-01", server("13800000012", "birthday"));
        assertEquals("女", server("13800000012", "sex"));
        assertEquals("52", server("13800000012", "weight"));

        mine(main).findViewById(R.id.txtPersonalInfo).performClick();
        Activity again = follow(main);
        // The reopened screen shows the values loaded back, including the height 181 that was
        // typed earlier.
        assertTrue(texts(again).containsAll(List.of("跑者", "1991-01-01", "181", "52")));
        assertTrue(((RadioButton) again.findViewById(R.id.rbtnWoman)).isChecked());
        again.findViewById(R.id.imgEdit).performClick();
        // Peeks at the album request without removing it, so the album's result can be routed back
        // to the info screen once the album screen has answered.
        Intent toAlbum = shadowOf(again).peekNextStartedActivityForResult().intent;
        Activity album = follow(again);
        album.findViewById(R.id.txtTakePhoto).performClick();
        Intent camera = shadowOf(album).peekNextStartedActivityForResult().intent;
        Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A 40x40 bitmap under "data" plays the camera's result; the album screen then sets its
        // own result, which is forwarded just below.
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        shadowOf(again).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        TestServer.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server("13800000012", "head_img").contains("_photo_")); // the shot, sent as user_pic

        File notAPicture = File.createTempFile("avatar", ".txt");
        // The "path" extra points at an empty text file, which cannot be read as a picture, so the
        // screen shows a read-failure toast.
        shadowOf(again).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putExtra("path", notAPicture.getPath()));
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
    }
}
