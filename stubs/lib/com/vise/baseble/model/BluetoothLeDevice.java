// Stand-in for ViseBle's BluetoothLeDevice: one scanned device; Gson-safe (the BluetoothDevice is transient).
package com.vise.baseble.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothLeDevice {
    private transient BluetoothDevice device;
    private String address;
    private String name;
    private int rssi;
    private byte[] scanRecord;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.address = device.getAddress();
        this.name = device.getName();
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    /** The platform device; after a Gson round trip it is looked up again by address. */
    public BluetoothDevice getDevice() {
        if (device == null) device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return device;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public String getBluetoothDeviceBondState() {
        switch (getDevice().getBondState()) {
            case BluetoothDevice.BOND_BONDED:
                return "Paired";
            case BluetoothDevice.BOND_BONDING:
                return "Pairing";
            case BluetoothDevice.BOND_NONE:
                return "UnBonded";
            default:
                return "Unknown";
        }
    }

    @Override
    public String toString() {
        return "BluetoothLeDevice{address=" + address + ", name=" + name + ", rssi=" + rssi + "}";
    }
}
