package com.lanrenor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.DfuService;
import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.R;
import com.lanrenor.fit.TestServer;
import com.lanrenor.fit.utils.DownloadService;
import com.mireno.android.utils.TXShareFileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J30: the watch firmware check on My Device and the update screen up to the start of the Nordic DFU
 * transfer (which needs a real watch); the resumed update after an interruption; the battery rule.
 */
public class UpdateTest extends JobTest {

    private static final String DFU_TARGET = "C0:FF:EE:00:00:02"; // where the stand-in watch's bootloader advertises

    @Before
    public void newProcess() { // the update flags live in static fields: none is set when the app starts
        LanrenorApplication.isUpdateStart = LanrenorApplication.mDfuing = LanrenorApplication.mFirstJudgeUpdate = false;
        LanrenorApplication.updateMacAddress = "";
    }

    @Test
    public void newerFirmwareIsDownloadedAndTheWatchTakenToItsBootloader() throws Exception {
        loggedInWithWatch("13800000201");
        MainActivity main = open(MainActivity.class);
        run(10000);
        TestServer.waitFor(main.findViewById(R.id.txtUpdate)::isShown); // server 01.03.00, watch 01.02.03
        main.findViewById(R.id.txtUpdate).performClick();
        Activity update = follow(main);
        assertTrue(update.getIntent().getStringExtra("url").endsWith("/files/update_p.zip"));
        assertTrue(texts(update).contains("最新版本 : 01.03.00"));

        update.findViewById(R.id.btnStartUpdate).performClick();
        TextView button = update.findViewById(R.id.btnStartUpdate);
        download(started(DownloadService.class), () -> button.getText().toString().equals("升级"));
        File zip = new File(Constants.UPDATE_DIR, "update_p.zip");
        assertTrue(new String(Files.readAllBytes(zip.toPath()), StandardCharsets.UTF_8).startsWith("Placeholder watch firmware"));

        update.findViewById(R.id.btnStartUpdate).performClick();
        run(1000);
        assertNotNull(watch.setting(0xAC)); // update mode asked for, and granted
        assertEquals(watch.address(), TXShareFileUtil.getInstance().getString("UPDATE_BINDADDRESS", ""));
        run(11000); // 5 s to the update channel, 5 s to the 01 write, then 20 01 01 and the DfuTarg scan

        assertEquals(DFU_TARGET, LanrenorApplication.updateMacAddress);
        assertTrue(texts(update).contains("手表升级中，请勿断电。"));
        Intent dfu = started(DfuService.class);
        assertEquals(DFU_TARGET, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(zip.getPath(), dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));

        LocalBroadcastManager.getInstance(update).sendBroadcast(new Intent(DfuBaseService.BROADCAST_ERROR) // the transfer fails
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, DFU_TARGET).putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_FILE_INVALID)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_OTHER));
        run(100);
        assertEquals("升级失败", button.getText().toString());
        assertFalse(LanrenorApplication.isUpdateStart || LanrenorApplication.mDfuing); // the back key and a new try work again
    }

    @Test
    public void interruptedUpdateResumesAtTheNextStart() throws Exception {
        loggedInWithWatch("13800000202");
        watch.stayInBootloader();
        TXShareFileUtil prefs = TXShareFileUtil.getInstance(); // as the interrupted update left them
        prefs.putString("BINDADDRESS", watch.address());
        prefs.putString("UPDATE_BINDADDRESS", watch.address());
        prefs.putString("UPDATE_UPDATEADDRESS", DFU_TARGET);
        prefs.putString("UPDATE_PROGRESS", "40");
        File zip = new File(Constants.UPDATE_DIR, "update_p.zip");
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), new byte[] {1, 2, 3});

        WelcomeActivity welcome = open(WelcomeActivity.class);
        run(2500);
        Activity main = follow(welcome);
        run(3000);
        Activity resumed = follow(main);
        assertTrue(resumed instanceof Update2Activity);
        assertTrue(texts(resumed).contains("手表升级中，请勿断电。"));
        Intent dfu = started(DfuService.class);
        assertEquals(DFU_TARGET, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(zip.getPath(), dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
    }

    @Test
    public void lowWatchBatteryRefusesTheUpdate() throws Exception {
        File data = File.createTempFile("watch", ".txt");
        Files.write(data.toPath(), "battery 40\n".getBytes(StandardCharsets.UTF_8));
        watch.load(data.toPath());
        loggedInWithWatch("13800000203");
        MainActivity main = open(MainActivity.class);
        run(10000);
        TestServer.waitFor(main.findViewById(R.id.txtUpdate)::isShown);
        assertTrue(((TextView) main.findViewById(R.id.txtEle)).getText().toString().contains("40 %"));
        main.findViewById(R.id.txtUpdate).performClick();
        Activity update = follow(main);
        update.findViewById(R.id.btnStartUpdate).performClick();
        assertEquals("手表电量必须大于50%才能更新系统。", ShadowToast.getTextOfLatestToast());
        assertNull(started(DownloadService.class));
    }

    /** The last start of that service since the last call (Robolectric does not run started services). */
    static Intent started(Class<?> service) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) found = i;
        }
        return found;
    }

    /** Runs the download the screen started, as the system would run the service, until the screen shows it done. */
    static void download(Intent start, BooleanSupplier done) throws Exception {
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        TestServer.waitFor(done);
    }
}
