package com.lanrenor.fit.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.TestServer;
import com.lanrenor.fit.activity.MainActivity;
import com.mireno.android.utils.TXShareFileUtil;

import host.AppLauncher;
import host.StandInWatch;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;

/**
 * Base of the history screens' tests: records uploaded to the server, the main screen's tabs and tiles.
 * A class runs its one test with the watch first: each test's Application stays registered on the
 * (static) watch bus, so a later session would get every notification more than once.
 */
public abstract class HistoryJobTest extends JobTest {

    /** A day n days from today, "yyyy-MM-dd". */
    static String day(int n) {
        return LocalDate.now().plusDays(n).toString();
    }

    static String steps(int day, String hhmm, int steps) {
        return "{\"datatype\":0,\"rec_time\":\"" + day(day) + " " + hhmm + ":00\",\"bushu\":" + steps + "}";
    }

    /** n ten-minute sleep records from hhmm on (status 0 awake, 1 light, 2 deep). */
    static String sleep(int day, String hhmm, int status, int n) {
        StringBuilder b = new StringBuilder();
        LocalDateTime t = LocalDateTime.parse(day(day) + "T" + hhmm);
        for (int i = 0; i < n; i++, t = t.plusMinutes(10)) {
            b.append(i == 0 ? "" : ",").append("{\"datatype\":1,\"rec_time\":\"").append(t.toLocalDate()).append(' ')
                    .append(t.toLocalTime()).append(":00\",\"sleepStatus\":").append(status).append('}');
        }
        return b.toString();
    }

    static String heart(int day, String hhmm, int avg, int min, int max) {
        return "{\"datatype\":2,\"rec_time\":\"" + day(day) + " " + hhmm + ":00\",\"Heart_rate_avg\":" + avg
                + ",\"Heart_rate_min\":" + min + ",\"Heart_rate_max\":" + max + "}";
    }

    /** A data file for the stand-in watch (format: stubs/host/watch-data.txt). */
    static Path watchData(String... lines) throws Exception {
        Path f = Files.createTempFile("watch", ".txt");
        Files.write(f, Arrays.asList(lines));
        return f;
    }

    /** Stores the records on the server through its upload endpoint, as the app's history upload does. */
    static void upload(String user, String... records) throws Exception {
        String body = TestServer.post("/data/upload", "user_code", user, "history_data", "[" + String.join(",", records) + "]");
        if (!body.contains("\"code\":0")) throw new AssertionError(body);
    }

    /** Logged in, no watch paired or around (the app keeps a watch link in statics across a class's tests). */
    static void loggedInNoWatch(String user) throws Exception {
        StandInWatch.reset();
        AppLauncher.laterStart(user, "123456");
        TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", "");
    }

    static <T extends BaseFragment> T tab(MainActivity main, Class<T> tab) {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return tab.cast(f);
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The History tab chosen, then one of its tiles tapped: the screen that tile opens (null: none). */
    Activity fromHistoryTab(MainActivity main, int tile) throws Exception {
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        run(1000);
        while (shadowOf(main).getNextStartedActivity() != null) ; // only what the tile starts
        tab(main, HistoryDataFragment.class).getView().findViewById(tile).performClick();
        return shadowOf(main).peekNextStartedActivity() == null ? null : follow(main);
    }

    static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        run(2000);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }
}
