/*
 * Checks background chores of the app. The main screen re-reads the watch only when its last read
 * is over an hour old, tested by moving the clock ten minutes at a time. About asks only for the
 * permissions still missing and, on a refusal, shows a non-cancelable dialog leading to the app's
 * settings page once per session. At start the app folders exist, and an uncaught exception on any
 * thread leaves a crash report. New watch values come from a file loaded into the test watch, so a
 * changed battery reading proves a fresh read.
 */
package com.lanrenor.fit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.R;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** J32 housekeeping: the hourly watch re-read, the permissions dialog, the app's folders, logs and crash reports. */
public class HousekeepingTest extends JobTest {

    @Test
    public void syncTimerReReadsTheWatchOnceAnHourHasPassed() throws Exception {
        loggedInWithWatch("13800003201");
        MainActivity main = open(MainActivity.class);
        run(10000);
        TextView battery = (TextView) main.findViewById(R.id.txtEle);
        // The battery line first shows 76 from the initial watch data.
        assertTrue(battery.getText().toString().contains("76"));
        assertTrue(read(Paths.get(Constants.LOG_DIR, "cmd.txt")).contains("绑定结果")); // the command log
        Path data = Files.createTempFile("watch", ".txt");
        Files.write(data, "battery 55\n".getBytes(StandardCharsets.UTF_8));
        // From here the watch answers a battery of 55, so the screen shows 55 only after a new
        // read.
        watch.load(data);

        tenMinutes(); // read less than an hour ago: left alone
        run(3000);
        assertTrue(battery.getText().toString().contains("76"));

        // Moving the recorded read time back an hour makes the next ten-minute tick treat it as
        // stale, without moving the clock itself an hour.
        LanrenorApplication.mLastGetWatchData -= 60 * 60 * 1000; // the last read is now over an hour old
        tenMinutes();
        run(5000);
        assertTrue(battery.getText().toString().contains("55"));
    }

    @Test
    public void deniedPermissionShowsTheSettingsDialogOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Six permissions are granted and CAMERA is not, so the request must list CAMERA alone.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        ActivityController<AboutActivity> c = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = c.get();
        PermissionsRequest asked = shadowOf(about).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions); // only what is missing

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA); // the user says no
        // The result passes the real check, which is denied after denyPermissions, as the system
        // would report it.
        about.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {about.checkSelfPermission(Manifest.permission.CAMERA)});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        assertEquals("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        // Clearing the queue drops the permission request's intent, so getNextStartedActivity
        // below returns the settings intent.
        shadowOf(about).clearNextStartedActivities(); // the system's permission request
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        Intent settings = shadowOf(about).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opens for this app's own package.
        assertEquals("package:com.lanrenor.fit", settings.getDataString());

        c.pause().resume(); // back from the settings: not asked again this session
        // The same request object shows no new request was made on resume.
        assertSame(asked, shadowOf(about).getLastRequestedPermission());
        c.pause().stop().destroy();
    }

    @Test
    public void appFoldersAndCrashReports() throws Exception {
        for (String dir : new String[] {Constants.APP_DIR, Constants.IMAGE_DIR, Constants.CACHE_DIR, Constants.CRASH_DIR,
                Constants.UPDATE_DIR, Constants.LOG_DIR}) {
            assertTrue(dir, new File(dir).isDirectory()); // made at start
        }
        // The exception is thrown on a plain thread, so it goes to the uncaught-exception handler;
        // that handler runs before the thread ends, so join returns after it.
        Thread t = new Thread(() -> {
            throw new IllegalStateException("crash on a worker");
        });
        t.start();
        t.join();
        File[] reports = new File(Constants.CRASH_DIR).listFiles();
        // Exactly one report: the crash folder held none before this test.
        assertEquals(1, reports.length);
        String report = read(reports[0].toPath());
        assertTrue(report.contains("IllegalStateException: crash on a worker"));
        // The report must name the thread the exception was thrown on.
        assertTrue(report.contains("thread: " + t.getName()));
    }

    /**
     * Moves the system clock ten minutes and runs the main looper, so timers due within that span
     * fire.
     */
    private static void tenMinutes() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(Path p) throws Exception {
        // Reads a whole file as UTF-8, for the command log and crash reports.
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }
}
