// Stand-in for ViseBle's IBleCallback: results of GATT operations on a channel, and notification data.
package com.vise.baseble.callback;

import com.vise.baseble.core.BluetoothGattChannel;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;

public interface IBleCallback {
    void onSuccess(byte[] data, BluetoothGattChannel bluetoothGattChannel, BluetoothLeDevice bleDevice);

    void onFailure(BleException exception);
}
