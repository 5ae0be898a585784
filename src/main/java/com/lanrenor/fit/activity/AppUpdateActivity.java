/*
 * Shows a progress screen while an app update downloads. initData starts DownloadService with flag
 * "start", the URL from this activity's own intent, a directory and a file name. Progress and
 * completion come back as native events: "downloading" events that carry VersionDownLoadProgress
 * move the bar, and "download_success" stops the service, shows the finished state and exits the
 * app. Cancel stops the service the same way but closes only this screen.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.model.VersionDownLoadProgress;
import com.lanrenor.fit.utils.DownloadService;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;

public class AppUpdateActivity extends BaseActivity {

    private ProgressBar progressData;
    private ImageView imgLoading;
    private TextView txtTitle_;
    /**
     * Fixed name passed to DownloadService as "file_name".
     */
    private String fileName = "lanrenor.apk";

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_app_update, null);
    }

    @Override
    protected void initView() {
        imgLoading = (ImageView) findViewById(R.id.imgLoading);
        txtTitle_ = (TextView) findViewById(R.id.txtTitle_);
        progressData = (ProgressBar) findViewById(R.id.progressData);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The download URL comes from this activity's "url" extra. The file is saved as lanrenor.apk
        // under Constants.UPDATE_DIR.
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("flag", "start");
        intent.putExtra("url", getIntent().getStringExtra("url"));
        intent.putExtra("down_dir", Constants.UPDATE_DIR);
        intent.putExtra("file_name", fileName);
        startService(intent);
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // The service is told to stop with a second startService call whose flag is "stop". The
        // success text and image are then set just before mApplication.exitApp() runs.
        if (event.eventType.equals("download_success")) {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("flag", "stop");
            startService(intent);
            txtTitle_.setText(getResources().getString(R.string.lanrenor_txt_98));
            imgLoading.setImageResource(R.mipmap.update_app_success);
            mApplication.exitApp();
        } else if (event.eventType.equals("downloading")) {
            // Only "downloading" events that are VersionDownLoadProgress instances carry a
            // progress value; any other event of that type is ignored.
            if (event instanceof VersionDownLoadProgress) {
                VersionDownLoadProgress downLoadProgress = (VersionDownLoadProgress) event;
                progressData.setProgress(downLoadProgress.downLoad_progress);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // The download stops with the screen, by the same "stop" start as on
                // download_success.
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("flag", "stop");
                startService(intent);
                finish();
                break;
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent response) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent response) {

    }

    @Override
    public void onResponseSuccess(String requestTag, Object response) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
