/*
 * Shows the outcome of a Bluetooth connection attempt and lets the user go on or retry. The
 * is_connect extra picks between the success and failure texts, images and try-again button. Next
 * or cancel open the main screen and close this one a second later. Try-again reconnects to the
 * device saved under "BLUETOOTH_DEVICE".
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenor.fit.R;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.google.gson.Gson;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.vise.baseble.model.BluetoothLeDevice;

public class BluetoothConnectResultActivity extends BaseActivity {

    /**
     * Read from the is_connect extra; a missing extra counts as a failed connection.
     */
    private boolean isConnect = false;

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bluetooth_connect_result, null);
    }

    @Override
    protected void initView() {
        isConnect = getIntent().getBooleanExtra("is_connect", false);
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnTryAgain).setOnClickListener(this);
        // Success hides try-again and failure shows it, so a retry is offered only after a failed
        // attempt.
        if (isConnect) {
            ((TextView) findViewById(R.id.txtRight)).setText(getString(R.string.ok));
            ((TextView) findViewById(R.id.txtConnectTitle)).setText(getResources().getString(R.string.lanrenor_txt_101));
            ((TextView) findViewById(R.id.txtSubject)).setText(getResources().getString(R.string.lanrenor_txt_102));
            ((ImageView) findViewById(R.id.imgConnectResult)).setImageResource(R.mipmap.bluetooth_image03);
            findViewById(R.id.btnTryAgain).setVisibility(View.GONE);

        } else {
            ((TextView) findViewById(R.id.txtRight)).setText(getString(R.string.next));
            ((TextView) findViewById(R.id.txtConnectTitle)).setText(getResources().getString(R.string.lanrenor_txt_103));
            ((TextView) findViewById(R.id.txtSubject)).setText(getResources().getString(R.string.lanrenor_txt_104));
            ((ImageView) findViewById(R.id.imgConnectResult)).setImageResource(R.mipmap.bluetooth_image04);
            findViewById(R.id.btnTryAgain).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1001: {
                finish();
            }
            break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons lead to the main screen; this activity finishes through message 1001
            // one second later rather than at once.
            case R.id.btnNext:
            case R.id.btnCancel: {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                mMainHandler.sendEmptyMessageDelayed(1001, 1000);
            }
            break;
            case R.id.btnTryAgain: {
                // Gson returns null for the empty default string, so a device that was never saved
                // skips the reconnect, as does a disabled adapter.
                BluetoothLeDevice bluetoothLeDevice = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
                if (mBluetoothAdapter.isEnabled() && bluetoothLeDevice != null) {
                    // Loading is shown only when a reconnect is actually started.
                    showLoading();
                    BluetoothDeviceManager.getInstance().connect(bluetoothLeDevice);
                }
            }
            break;
        }
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // Only the close event finishes this screen, whereas the connect screen also closes on a
        // connected event.
        if (event.eventType.equals("EVENT_CLOSE_ACTIVITY")) {
            finish();
        }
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

    //----------------------------------implement BluetoothAdapter.LeScanCallback
    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
    }
}
