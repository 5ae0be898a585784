/*
 * Drives the alarm list, opened from the main screen, through adding, editing, deleting and
 * switching alarms. It then checks the list the server stored and the 0xA8 setting the watch
 * received. Every alarm is entered through the save helper. That helper follows the add/edit
 * screen the list just opened, turns the hour and minute wheels by a number of rows, ticks day
 * boxes and waits for the screen to finish. Two more cases cover refusals: one with no alarm or no
 * day chosen, and one with five alarms, where adding is hidden and switching an alarm deleted
 * elsewhere reports an error.
 */
package com.lanrenor.fit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.R;
import com.lanrenor.fit.TestServer;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.utils.TXShareFileUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J21: alarms kept on the server (add, edit, switch, delete) and sent to the watch. */
public class AlarmTest extends JobTest {

    @Test
    public void alarmsAreEditedOnTheServerAndSentToTheWatch() throws Exception {
        // A user code of its own keeps this test's alarms apart from the other tests' on the
        // server, since the list is fetched by user code.
        loggedInWithWatch("13800002101");
        MainActivity main = open(MainActivity.class);
        run(10000);
        main.findViewById(R.id.llClockSetting).performClick();
        Activity list = follow(main);
        run(500);
        ListView rows = list.findViewById(R.id.lvClock);

        list.findViewById(R.id.btnAdd).performClick();
        // Five hour rows back and two minute rows on give 07:02, so the wheels open at 12:00; the
        // second alarm keeps 12:00 by turning neither wheel.
        save(list, -5, 2, R.id.cboxYi, R.id.cboxRi); // 07:02, Monday and Sunday
        list.findViewById(R.id.btnAdd).performClick();
        save(list, 0, 0, R.id.cboxLiu); // 12:00, Saturday
        // The day line starts with a space, so the expected texts keep it; containsAll does not
        // depend on row order.
        TestServer.waitFor(() -> texts(list).containsAll(List.of("07 : 02", " 周一 周日", "12 : 00", " 周六")));

        rows.performItemClick(rows.getChildAt(0), 0, 0); // edit: one minute later, Wednesday instead of Sunday
        // The edit screen opens on the alarm's own time, so one minute row gives 07:03. A day box
        // toggles, so clicking the ticked Sunday clears it and Monday and Wednesday remain.
        save(list, 0, 1, R.id.cboxSan, R.id.cboxRi);
        TestServer.waitFor(() -> texts(list).containsAll(List.of("07 : 03", " 周一 周三")));
        Input.touch(rows, 300, rows.getChildAt(1).getTop() + 10, 100); // swipe the second row open
        ((ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick(); // 删除
        TestServer.waitFor(() -> rows.getCount() == 1);
        rows.getChildAt(0).findViewById(R.id.sbtnNotify).performClick(); // switched off
        TextView status = main.findViewById(R.id.txtNaoZhongStatus); // MyDevice's alarm line follows the list
        TestServer.waitFor(() -> status.getText().toString().equals("已关闭"));
        // what the edit requests (screen, then switch) carried, as the server stored it
        String stored = TestServer.post("/alarm/list", "user_code", "13800002101");
        // The pattern allows exactly one alarm: inactive, hour 7, minute 3, cycle 1010000. The
        // seven cycle digits run Monday to Sunday, here Monday and Wednesday.
        assertTrue(stored, stored.matches(".*\\[\\{\"alam_id\":\"\\d+\",\"alam_active\":\"0\",\"alam_hour\":\"7\",\"alam_minutes\":\"3\",\"alam_cycle\":\"1010000\"}].*"));

        list.findViewById(R.id.btnNext).performClick();
        TestServer.waitFor(list::isFinishing);
        // The first two values are the stored 7 and 3. 0x05 sets bits 0 and 2, the same Monday and
        // Wednesday as the cycle, and the remaining twelve values are zero.
        assertArrayEquals(new int[] {7, 3, 0x05, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, watch.setting(0xA8));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAlarmOrNoWeekdayIsRefused() throws Exception {
        loggedInWithWatch("13800002102");
        Activity list = open(ClockSettingActivity.class);
        run(500);
        // An empty list refuses the confirm before anything reaches the watch, which the null 0xA8
        // setting at the end confirms.
        list.findViewById(R.id.btnNext).performClick();
        assertTrue(ShadowToast.showedToast("请先添加闹钟"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading went again
        list.findViewById(R.id.btnAdd).performClick();
        Activity add = follow(list);
        // Saving with no day ticked is refused on the add screen, and the server's list stays
        // empty.
        add.findViewById(R.id.btnAdd).performClick();
        assertTrue(ShadowToast.showedToast("请选择重复日期"));
        assertEquals("{\"code\":0,\"msg\":\"ok\",\"data\":[]}", TestServer.post("/alarm/list", "user_code", "13800002102"));
        assertNull(watch.setting(0xA8));
    }

    @Test
    public void fiveAlarmsHideAddAndAFailedSwitchIsShown() throws Exception {
        loggedInWithWatch("13800002103");
        // Alarms are posted straight to the server, minutes 0 to 4, before the list opens, so its
        // first load shows all five.
        for (int i = 0; i < 5; i++) {
            TestServer.post("/alarm/add", "user_code", "13800002103", "alam_hour", "8", "alam_minutes", "" + i, "alam_cycle", "1111100");
        }
        Activity list = open(ClockSettingActivity.class);
        run(500);
        assertEquals(View.GONE, list.findViewById(R.id.btnAdd).getVisibility());
        ListView rows = list.findViewById(R.id.lvClock);
        // getView gets the row's existing view to reuse, so the adapter binds into it again; the
        // time must still read 08:00.
        rows.getAdapter().getView(0, rows.getChildAt(0), rows); // the first row bound again, as on a scroll
        assertEquals("08 : 00", ((TextView) rows.getChildAt(0).findViewById(R.id.txtTime)).getText().toString());
        // The greedy leading .* leaves only the last alam_id in the response, the alarm shown in
        // row 4.
        String id = TestServer.post("/alarm/list", "user_code", "13800002103").replaceAll(".*\"alam_id\":\"(\\d+)\".*", "$1");
        TestServer.post("/alarm/delete", "user_code", "13800002103", "alam_id", id); // gone meanwhile (the last one)
        rows.getChildAt(4).findViewById(R.id.sbtnNotify).performClick();
        TestServer.waitFor(() -> ShadowToast.showedToast("闹钟不存在"));
        TXShareFileUtil.getInstance().putString("USER_CODE", "13800002199"); // the next reload is refused
        // Posting refresh_clock on the EventBus asks the list to reload. Under the changed user
        // code that reload fails, and the list must end up empty.
        EventBus.getDefault().post(new TXNativeEvent("refresh_clock"));
        TestServer.waitFor(() -> rows.getCount() == 0); // no row left to point at an alarm not in the list
    }

    /** On the add/edit screen the list opened: turns the wheels, ticks the days, saves. */
    private void save(Activity list, int hourRows, int minuteRows, int... days) throws Exception {
        // follow picks up the screen the list started, so the caller must click add or a row
        // first. Wheel rows are offsets from the time the screen shows.
        Activity add = follow(list);
        Input.turn(add.findViewById(R.id.lpHour), hourRows);
        Input.turn(add.findViewById(R.id.lpMinute), minuteRows);
        for (int d : days) add.findViewById(d).performClick();
        add.findViewById(R.id.btnAdd).performClick();
        // Returns only once the add screen is finishing, so the next step sees the list again.
        TestServer.waitFor(add::isFinishing);
    }
}
