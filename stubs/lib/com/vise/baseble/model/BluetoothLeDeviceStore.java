// Stand-in for ViseBle's BluetoothLeDeviceStore: the devices one scan found, latest result per address.
package com.vise.baseble.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class BluetoothLeDeviceStore {
    private final Map<String, BluetoothLeDevice> devices = new LinkedHashMap<>();

    public void add(BluetoothLeDevice device) {
        devices.put(device.getAddress(), device);
    }

    public void clear() {
        devices.clear();
    }

    public boolean isEmpty() {
        return devices.isEmpty();
    }

    @Override
    public String toString() {
        return "BluetoothLeDeviceStore" + devices.values();
    }
}
