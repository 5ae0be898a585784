/*
 * Launch screen that reconnects the saved watch, or scans for one, on a returning launch, and
 * after two seconds routes to the first-run splash pages or to the main screen. The IS_FIRST_START
 * flag in shared preferences decides both the reconnect in onCreate and the route in
 * handleMessage. The scan callback saves a matching device under BLUETOOTH_DEVICE for later
 * launches. A connection reported as EVENT_CONNECTED opens MainActivity with is_connect set.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Toast;

import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.R;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.manager.BluetoothDeviceManager;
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

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WelcomeActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reconnects only when this is not the first launch and Bluetooth is on: a saved device is
        // connected unless it already is, and without a saved device a scan looks for one.
        boolean isFirstStart = TXShareFileUtil.getInstance().getBoolean("IS_FIRST_START", true);
        if(!isFirstStart) {
            BluetoothLeDevice bluetoothLeDevice = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (bluetoothLeDevice != null) {
                    if (!BluetoothDeviceManager.getInstance().isConnected(bluetoothLeDevice)) {
                         BluetoothDeviceManager.getInstance().connect(bluetoothLeDevice);
                    }
                } else {
                    ViseBle.getInstance().startScan(periodScanCallback);
                }
            }
        }
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_welcome, null);
    }

    @Override
    public void initView() {
        LanrenorManager.getInstance().init(this);
        TXShareFileUtil.getInstance().putBoolean("is_closed", false);
        // Message 0 reaches handleMessage after 2 seconds; onDestroy removes it if the activity
        // closes first.
        mMainHandler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseSuccess(String tag, Object obj) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void updateView() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Without a Bluetooth adapter the screen shows a toast and closes instead of routing
        // anywhere.
        if (mBluetoothAdapter == null) { // Bluetooth adapter isn't available.
            Toast.makeText(WelcomeActivity.this,getString(R.string.lanrenor_txt_158),Toast.LENGTH_SHORT).show(); //蓝牙设备不可用.
            this.finish();
            return false;
        }

        boolean isFirstStart = TXShareFileUtil.getInstance().getBoolean("IS_FIRST_START", true);
        if (isFirstStart) {
            startActivity(new Intent(WelcomeActivity.this, SplashPageActivity.class));
            finish();
        } else {
            // The bound address is loaded into the application before MainActivity opens.
            LanrenorApplication.bindMacAddress = TXShareFileUtil.getInstance().getString("BINDADDRESS","");
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            finish();
        }
        return false;
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        if (event.eventType.equals("EVENT_CONNECTED")) {
            hideLoading();
            // Only a returning launch jumps to MainActivity on connect; on the first launch the
            // timed route to the splash pages stands.
            boolean isFirstStart = TXShareFileUtil.getInstance().getBoolean("IS_FIRST_START", true);
            if (!isFirstStart) {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                intent.putExtra("is_connect", true);
                startActivity(intent);
            }
        }else if(event.eventType.equals("EVENT_CLOSE_ACTIVITY")){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMainHandler.removeMessages(0);
        ViseBle.getInstance().stopScan(periodScanCallback);
    }

    /**
     * Accepts a device when bindMacAddress is empty (any address, RSSI above -80), or when its
     * address equals the bound one (threshold -200, so signal strength barely matters). Its scan
     * record in hex must also contain fffafa. Example: with no bound address, a matching device at
     * -85 is skipped, while one at -70 is saved, connected and ends the scan.
     */
    private ScanCallback periodScanCallback = new ScanCallback(new IScanCallback() {
        @Override
        public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
            ViseLog.i("Founded Scan Device:" + bluetoothLeDevice);
            boolean isCorrectDevice = false;
            int minRssi = -80;
            if(LanrenorApplication.bindMacAddress.length() > 0){
                if(LanrenorApplication.bindMacAddress.equals(bluetoothLeDevice.getAddress())){
                    isCorrectDevice = true;
                    minRssi = -200;
                }else{
                    isCorrectDevice = false;
                }
            }else{
                isCorrectDevice = true;
            }
            if(isCorrectDevice && bluetoothLeDevice != null){
                byte[] scanRecord = bluetoothLeDevice.getScanRecord();
                String scanRecordHex = CommAgreement.bytesToHexString(scanRecord);
                if (scanRecordHex.contains("fffafa")) {
                    if (bluetoothLeDevice.getRssi() > minRssi) {
                        // Saving the device lets later launches connect directly instead of
                        // scanning.
                        TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", new Gson().toJson(bluetoothLeDevice));
                        BluetoothDeviceManager.getInstance().connect(bluetoothLeDevice);
                        ViseBle.getInstance().stopScan(periodScanCallback);
                    }
                }
            }
        }

        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            ViseLog.i("scan finish " + bluetoothLeDeviceStore);
            // Stopping the scan again here keeps the callback from staying registered after the
            // scan ends on its own.
            ViseBle.getInstance().stopScan(periodScanCallback);
        }

        @Override
        public void onScanTimeout() {
            ViseLog.i("scan timeout");
            hideLoading();
            ViseBle.getInstance().stopScan(periodScanCallback);
            TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_118));
        }
    });
}
