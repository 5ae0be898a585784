/*
 * Scans for a Bluetooth LE device and connects to the first one that passes its filters, with a
 * waiting screen shown meanwhile. onCreate either switches the adapter on or clears old bonds.
 * initView posts message 1001 after one second, and handleMessage then clears earlier GATT and
 * scan state, starts a scan and schedules message 1002 to stop it. The scan callback saves the
 * accepted device as JSON under "BLUETOOTH_DEVICE", connects to it and sets deviceChosen. A
 * library timeout instead opens the result screen marked as not connected, and a close or
 * connected native event finishes this screen.
 */
package com.lanrenor.fit.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;

import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.R;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
import com.lanrenor.fit.utils.ClsUtils;
import com.lanrenor.fit.utils.CommAgreement;
import com.google.gson.Gson;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.vise.log.ViseLog;
import com.vise.xsnow.event.BusManager;

import java.util.Set;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BluetoothConnectRemindActivity extends BaseActivity {

    /**
     * Set once a device has been handed to connect; both the found callback and the 1002 stop read
     * it, and nothing here resets it.
     */
    boolean deviceChosen = false;
    //设备扫描结果回调
    @SuppressLint("MissingPermission")
    private ScanCallback periodScanCallback = new ScanCallback(new IScanCallback() {
        // A device is accepted only when four things hold: it matches the bound address or no
        // address is bound, nothing has been chosen yet, its scan record in hex contains fffafa,
        // and its RSSI is above minRssi. The bound device gets a floor of -200, so a reading of
        // -85 passes for it, while with no bound address the floor stays -80 and the same reading
        // is rejected.
        @SuppressLint("MissingPermission")
        @Override
        public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
            ViseLog.i("Founded Scan Device:" + bluetoothLeDevice);
            boolean isBind = false;
            int minRssi = -80;
            // An empty bindMacAddress means no device is bound yet, so every scanned device
            // qualifies on address.
            if (LanrenorApplication.bindMacAddress.length() > 0) {
                if (LanrenorApplication.bindMacAddress.equals(bluetoothLeDevice.getAddress())) {
                    isBind = true;
                    minRssi = -200;
                }
            } else {
                isBind = true;
            }
            //添加连接记录逻辑-------------
            if (isBind && !deviceChosen) {
                if (bluetoothLeDevice != null) {
                    String scanRecord = CommAgreement.bytesToHexString(bluetoothLeDevice.getScanRecord());
                    if (scanRecord.contains("fffafa")) {

                        if (bluetoothLeDevice.getRssi() > minRssi) {
                            // Saved so the result screen's try-again button can rebuild the same
                            // device from this key.
                            String recordDevice = new Gson().toJson(bluetoothLeDevice);
                            TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", recordDevice);
                            ViseLog.i("bluetoothLeDevice.getBluetoothDeviceBondState()---->",bluetoothLeDevice.getBluetoothDeviceBondState());
                            BluetoothDeviceManager.getInstance().connect(bluetoothLeDevice);
                            // Scanning stops after the first accepted device, and deviceChosen keeps
                            // any result still in flight from connecting again.
                            ViseBle.getInstance().stopScan(periodScanCallback);
                            deviceChosen = true;
                        }
                    }
                }
            }
        }

        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            // The scan is also stopped explicitly when the library reports that it has finished.
            ViseLog.i("scan finish " + bluetoothLeDeviceStore);
            ViseBle.getInstance().stopScan(periodScanCallback);
        }

        @Override
        public void onScanTimeout() {
            // On timeout the loading indicator is hidden and the result screen is opened with
            // is_connect false, then this screen closes.
            ViseLog.i("scan timeout");
            hideLoading();
            ViseBle.getInstance().stopScan(periodScanCallback);
            Intent intent = new Intent(BluetoothConnectRemindActivity.this, BluetoothConnectResultActivity.class);
            intent.putExtra("is_connect", false);
            startActivity(intent);
            finish();
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the adapter is off it is only switched on. Old bonds are removed only when it was
        // already on; a phone without Bluetooth has neither.
        if (mBluetoothAdapter != null && !(mBluetoothAdapter.isEnabled())) {
            mBluetoothAdapter.enable();
        } else if (mBluetoothAdapter != null) {
            removeLanrenorBonds();
        }
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bluetooth_connect_remind, null);
    }

    @Override
    protected void initView() {
        // The next button is shown unless the caller passes is_show_next as false.
        if (getIntent().getBooleanExtra("is_show_next", true)) {
            findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnNext).setVisibility(View.GONE);
        }
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        // Registered on the bus so that native events reach onRecvNativeMessage.
        BusManager.getBus().register(this);
        // Scanning begins one second after the views are set up, through message 1001.
        mMainHandler.sendEmptyMessageDelayed(1001, 1000);
    }

    @Override
    protected void initData() {
    }


    //清除配对记录
    @SuppressLint("MissingPermission")
    private void removeLanrenorBonds() {
        // Removes every bond whose device name contains "Lanrenor". Unnamed devices are skipped, and
        // an error on one device is logged so the rest are still tried.
        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        if (bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                if (!TextUtils.isEmpty(device.getName())) {
                    if (device.getName().contains("Lanrenor")) {
                        try {
                            // remove
                            ClsUtils.removeBond(device.getClass(), device);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Clears the application's stored GATT and the library's state before scanning, then
            // schedules 1002 for 10 * 1000 ms, so a scan runs for at most ten seconds from here.
            case 1001: {
                showLoading();
                LanrenorApplication.getInstance().clearBluetoothGatt();
                ViseBle.getInstance().clear();
                ViseBle.getInstance().startScan(periodScanCallback);
                mMainHandler.sendEmptyMessageDelayed(1002, 10 * 1000);
            }
            break;
            // Ends the scan at ten seconds; the toast appears only if no device was accepted, and
            // the screen stays open either way.
            case 1002: {
                hideLoading();
                ViseBle.getInstance().stopScan(periodScanCallback);
                if (!deviceChosen) {
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_100));
                }
            }
            break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Next goes to the login screen and closes this one; cancel only closes it.
            case R.id.btnNext: {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
            break;
            case R.id.btnCancel: {
                finish();
            }
            break;
        }
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // A connected event also closes the screen, so a successful connection ends the wait.
        if (event.eventType.equals("EVENT_CLOSE_ACTIVITY") || event.eventType.equals("EVENT_CONNECTED")) {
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
