/*
 * Asks the user to turn on Bluetooth, then moves on to the screen that searches for and connects
 * to the watch. On confirm, a null mBluetoothAdapter shows a toast. If Bluetooth is already on,
 * the screen goes straight on; otherwise it asks the system to enable Bluetooth, and only an OK
 * result continues. Moving on finishes this screen, so back does not return to it.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.fit.R;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXToastUtil;

/**
 * 提示打开蓝牙，打开后进入搜索连接手表页面
 */
public class OpenBluetoothRemindActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to the enable-Bluetooth prompt.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_open_bluetooth_remind, null);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText(getString(R.string.open_bluetooth));
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnConfirm:
                if (mBluetoothAdapter == null) {
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_158));
                } else if (mBluetoothAdapter.isEnabled()) {
                    goConnect();
                } else {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused or cancelled prompt leaves the user on this screen to try again.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            goConnect();
        }
    }

    private void goConnect() {
        startActivity(new Intent(this, BluetoothConnectRemindActivity.class));
        finish();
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
