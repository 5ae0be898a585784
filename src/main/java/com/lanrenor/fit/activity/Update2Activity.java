/*
 * Resends firmware to a watch already in update mode, at LanrenorApplication.updateMacAddress, and
 * shows the transfer's progress. initView registers the progress listener and starts at once.
 * startDfu sets the shared update flags, picks the package file and hands it to DfuService through
 * the DFU library. The listener updates the screen and saves progress and address in shared
 * preferences. Completion clears the flags and saved addresses, while an error shows a retry
 * button that calls startDfu again. The listener is unregistered in onDestroy.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.DfuService;
import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.R;
import com.joanzapata.pdfview.util.FileUtils;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;

import java.io.File;
import java.io.IOException;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * 继续被中断的手表升级：手表已处于升级模式（DfuTarg，地址 updateMacAddress），直接重新发送升级包。
 * UpdateActivity cannot do this: its "update" handler returns while mDfuing is set, and step 0
 * does nothing on click.
 */
public class Update2Activity extends BaseActivity {

    /**
     * This file name is looked for in the update folder first, then among the app's assets.
     */
    private static final String FILE_NAME = "update_p.zip";
    private ImageView imgLoading;
    private TextView txtProgress, txtTitle_;
    private Button btnStartUpdate;

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_update, null);
    }

    @Override
    protected void initView() {
        // Registered before startDfu runs, so progress from the transfer started below reaches
        // this screen.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        imgLoading = (ImageView) findViewById(R.id.imgLoading);
        txtProgress = (TextView) findViewById(R.id.txtProgress);
        txtTitle_ = (TextView) findViewById(R.id.txtTitle_);
        btnStartUpdate = (Button) findViewById(R.id.btnStartUpdate);
        btnStartUpdate.setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtSubject)).setText(getString(R.string.lanrenor_txt_63));
        TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_125)); //升级过程,请勿关闭APP。
        startDfu();
    }

    private void startDfu() {
        // Both flags live in LanrenorApplication; while isUpdateStart is true, dispatchKeyEvent
        // blocks the back key.
        LanrenorApplication.mDfuing = true;
        LanrenorApplication.isUpdateStart = true;
        // Cancel comes back in onDfuCompleted or onError; the retry button comes back only in
        // onError.
        findViewById(R.id.btnCancel).setVisibility(View.GONE);
        btnStartUpdate.setVisibility(View.GONE);
        txtTitle_.setText(getString(R.string.lanrenor_txt_124)); //手表升级中,勿断电。
        imgLoading.setBackgroundResource(R.mipmap.update_ota_loading);
        imgLoading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
        // The package of the interrupted update when it was downloaded, else the one shipped in the assets.
        File file = new File(Constants.UPDATE_DIR + FILE_NAME);
        if (!file.exists()) {
            try {
                // If loading the bundled package throws, onError is called directly so the screen
                // shows the retry state, and no transfer starts.
                file = FileUtils.fileFromAsset(this, FILE_NAME);
            } catch (IOException e) {
                mDfuProgressListener.onError(LanrenorApplication.updateMacAddress, 0, 0, e.toString());
                return;
            }
        }
        // Notifications are turned off, so the user sees progress only through the listener on
        // this screen.
        new DfuServiceInitiator(LanrenorApplication.updateMacAddress)
                .setDisableNotification(true)
                .setZip(file.getAbsolutePath())
                .start(this, DfuService.class);
    }

    /**
     * Callbacks arrive through DfuServiceListenerHelper, and the deviceAddress they carry is not
     * compared with updateMacAddress.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            txtProgress.setText(percent + "%");
            txtTitle_.setText(getString(R.string.lanrenor_txt_178));
            // Progress and address are overwritten on every change; completion later sets progress
            // to "100" and the address to empty.
            TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "" + percent);
            TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", deviceAddress);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            // Clearing isUpdateStart lets the back key close the screen again.
            LanrenorApplication.mDfuing = false;
            LanrenorApplication.isUpdateStart = false;
            TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_128)); //手表升级完成
            txtTitle_.setText(getString(R.string.lanrenor_txt_126));
            ((TextView) findViewById(R.id.txtSubject)).setText(getString(R.string.lanrenor_txt_127));
            txtProgress.setVisibility(View.GONE);
            imgLoading.clearAnimation();
            imgLoading.setBackgroundResource(R.mipmap.update_ota_success);
            findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
            // Blank saved addresses with progress "100" are the state a finished update leaves
            // behind.
            TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", "");
            TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
            TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "100");
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            // An error leaves mDfuing and isUpdateStart as they were, so back stays blocked and
            // the user leaves through cancel or taps retry.
            imgLoading.clearAnimation();
            imgLoading.setBackgroundResource(R.mipmap.update_ota_error);
            btnStartUpdate.setVisibility(View.VISIBLE);
            btnStartUpdate.setText(getString(R.string.lanrenor_txt_167)); //升级失败,点击重试
            btnStartUpdate.setTextColor(Color.RED);
            findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnStartUpdate:
                // A retry repeats the whole start, including the choice of package file.
                startDfu();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Skipping super keeps the back key from its default handling, so the screen stays open
        // while the flag is set; the toast tells the user why.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && LanrenorApplication.isUpdateStart) {
            Toast.makeText(this, getString(R.string.lanrenor_txt_166), Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops callbacks from touching this destroyed screen's views.
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    @Override
    public void onResponseSuccess(String tag, Object result) {
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }
}
