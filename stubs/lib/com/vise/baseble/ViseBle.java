// Stand-in for ViseBle's entry point (com.vise.baseble): LE scans and GATT connections over Android's BLE API.
package com.vise.baseble;

import android.content.Context;

import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** One mirror per device address; call everything on the main thread. */
public class ViseBle {
    /** How long a scan runs before onScanFinish/onScanTimeout, in ms. */
    public static final int SCAN_TIME = 20000;

    private static ViseBle instance;
    private final Map<String, DeviceMirror> mirrors = new LinkedHashMap<>();
    private Context context;

    public static synchronized ViseBle getInstance() {
        if (instance == null) instance = new ViseBle();
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startScan(ScanCallback callback) {
        callback.start(SCAN_TIME);
    }

    public void stopScan(ScanCallback callback) {
        callback.stop();
    }

    /** Connects (connectGatt + service discovery); an already connected device answers success again. */
    public void connect(BluetoothLeDevice device, IConnectCallback callback) {
        DeviceMirror old = mirrors.get(device.getAddress());
        if (old != null && old.isConnected()) {
            callback.onConnectSuccess(old);
            return;
        }
        if (old != null) old.close();
        DeviceMirror mirror = new DeviceMirror(device);
        mirrors.put(device.getAddress(), mirror);
        mirror.connect(context, callback);
    }

    /** The mirror of the device with this address, or null when it is not connected or connecting. */
    public DeviceMirror getDeviceMirror(BluetoothLeDevice device) {
        return device == null ? null : mirrors.get(device.getAddress());
    }

    public boolean isConnect(BluetoothLeDevice device) {
        DeviceMirror mirror = getDeviceMirror(device);
        return mirror != null && mirror.isConnected();
    }

    public void disconnect(BluetoothLeDevice device) {
        DeviceMirror mirror = device == null ? null : mirrors.remove(device.getAddress());
        if (mirror != null) mirror.disconnect();
    }

    /** Disconnects every device; each connect callback hears onDisconnect(true). */
    public void disconnect() {
        for (DeviceMirror mirror : new ArrayList<>(mirrors.values())) disconnect(mirror.getBluetoothLeDevice());
    }

    /** Drops every device and closes its GATT without any callback. */
    public void clear() {
        for (DeviceMirror mirror : mirrors.values()) mirror.close();
        mirrors.clear();
    }

    /** Called by a mirror whose connection ended by itself. */
    public void remove(DeviceMirror mirror) {
        if (mirrors.get(mirror.getBluetoothLeDevice().getAddress()) == mirror) {
            mirrors.remove(mirror.getBluetoothLeDevice().getAddress());
        }
    }
}
