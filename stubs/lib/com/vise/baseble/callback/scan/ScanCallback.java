// Stand-in for ViseBle's ScanCallback: one timed LE scan (BluetoothAdapter.startLeScan) feeding an IScanCallback.
package com.vise.baseble.callback.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;

@SuppressWarnings("deprecation")
public class ScanCallback implements BluetoothAdapter.LeScanCallback {
    private final IScanCallback callback;
    private final BluetoothLeDeviceStore store = new BluetoothLeDeviceStore();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scanning;

    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            stop();
            if (store.isEmpty()) callback.onScanTimeout();
            else callback.onScanFinish(store);
        }
    };

    public ScanCallback(IScanCallback callback) {
        this.callback = callback;
    }

    /** Starts scanning for scanTime ms; does nothing while already scanning. */
    public void start(int scanTime) {
        if (scanning) return;
        scanning = true;
        store.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.startLeScan(this);
        handler.postDelayed(timeUp, scanTime);
    }

    public void stop() {
        handler.removeCallbacks(timeUp);
        if (!scanning) return;
        scanning = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.stopLeScan(this);
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!scanning) return;
                BluetoothLeDevice found = new BluetoothLeDevice(device, rssi, scanRecord);
                store.add(found);
                callback.onDeviceFound(found);
            }
        });
    }
}
