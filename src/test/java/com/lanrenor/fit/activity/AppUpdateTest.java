/*
 * Follows About from the main screen to an update check that the test server answers with a newer
 * version. It then lets the download service run and checks the saved package and the hand-off to
 * the installer. UpdateTest's helpers drive the download: they take the started DownloadService
 * and wait on a condition over the update screen's text.
 */
package com.lanrenor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ProgressBar;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.R;
import com.lanrenor.fit.TestServer;
import com.lanrenor.fit.utils.DownloadService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J31: About finds a newer app version on the server and the update screen downloads it. */
public class AppUpdateTest extends JobTest {

    @Test
    public void newerAppVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        loggedInWithWatch("13800000401");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false); // no watch needed here
        MainActivity main = open(MainActivity.class);
        run(1000);
        main.findViewById(R.id.txtFeedback).performClick(); // 个人中心 → 关于
        Activity about = follow(main);
        assertTrue(texts(about).contains("V1.0"));
        about.findViewById(R.id.txtUpdate).performClick();
        // peekNextStartedActivity leaves the intent queued, so follow can still open the update
        // screen from it.
        TestServer.waitFor(() -> shadowOf(about).peekNextStartedActivity().getComponent() != null); // the server offers 1.1.0

        Activity update = follow(about);
        assertTrue(update instanceof AppUpdateActivity);
        UpdateTest.download(UpdateTest.started(DownloadService.class), () -> texts(update).contains("下载完成"));
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.progressData)).getProgress());
        // The package is saved under a fixed name in the update folder, and its content must start
        // with the text the server serves.
        File apk = new File(Constants.UPDATE_DIR, "lanrenor.apk");
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("Placeholder app package"));
        // The install intent is read from the application's shadow, not the update screen's,
        // because it was started through the application.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(update.isFinishing() && main.isFinishing()); // the app closes for the installer
    }
}
