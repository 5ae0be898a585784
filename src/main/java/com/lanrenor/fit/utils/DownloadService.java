/*
 * Each start command launches a worker thread running download. The worker reads the response in 8
 * KB chunks and reports through its own DownloadListener methods. onStart stores the content
 * length that onProgress percentages are computed from. Each chunk posts a
 * VersionDownLoadProgress, and success posts a final 100 and then a TXNativeEvent. The worker and
 * later stop commands share only the cancelled flag and the stored length. Failures and
 * cancellation are only logged.
 */
package com.lanrenor.fit.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.lanrenor.fit.model.VersionDownLoadProgress;
import com.mireno.android.event.TXNativeEvent;
import com.vise.log.ViseLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads "url" into "down_dir"/"file_name" on a worker thread, posting "downloading" progress and
 * "download_success"; flag "stop" ends it. A downloaded apk is handed to the installer.
 */
public class DownloadService extends Service implements DownloadListener {

    /**
     * A stop command sets this on the main thread and the worker reads it between chunks, hence
     * volatile. Every start resets it to false.
     */
    private volatile boolean cancelled;
    /**
     * The response's content length, which is -1 when the server sends none. Progress then stays 0
     * until the final 100.
     */
    private int length;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated the same as a stop request.
        if (intent == null || "stop".equals(intent.getStringExtra("flag"))) {
            cancelled = true;
            stopSelf();
            return START_NOT_STICKY;
        }
        cancelled = false;
        final String url = intent.getStringExtra("url");
        final File file = new File(intent.getStringExtra("down_dir"), intent.getStringExtra("file_name"));
        // Every start spawns its own thread. All running threads read the one flag, so a stop ends
        // each download running at that time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, file);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void download(String url, File file) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 ends here with onFail, which only logs.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                onFail();
                return;
            }
            onStart(conn.getContentLength());
            // The result of mkdirs is not checked. If the folder is missing, opening the file
            // throws and the catch reports failure.
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // The check comes before each write, so a stop leaves a partial file on disk
                    // and skips onSuccess.
                    if (cancelled) {
                        onCancel();
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: 4,096 of 8,192 bytes gives 4096 × 100 / 8192 = 50. The long
                    // multiply keeps done × 100 from overflowing an int past about 21 MB.
                    onProgress(length > 0 ? (int) (done * 100L / length) : 0);
                }
            }
            onSuccess(file);
        } catch (Exception e) {
            ViseLog.e("download error: " + e);
            onFail();
        }
    }

    @Override
    public void onStart(int length) {
        this.length = length;
    }

    @Override
    public void onProgress(int progress) {
        VersionDownLoadProgress event = new VersionDownLoadProgress("downloading");
        event.downLoad_progress = progress;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onCancel() {
        ViseLog.i("download cancelled");
    }

    @Override
    public void onSuccess(File file) {
        // This final 100 is posted even when the length was unknown and progress stayed 0.
        onProgress(100);
        if (file.getName().endsWith(".apk")) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A Service has no task of its own to start an activity into, so NEW_TASK is required.
            startActivity(install);
        }
        EventBus.getDefault().post(new TXNativeEvent("download_success"));
    }

    @Override
    public void onFail() {
        ViseLog.e("download failed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
