/*
 * Reflection helper that calls a method by name on a Bluetooth device. Lookup and invocation
 * failures propagate to the caller as exceptions.
 */
package com.lanrenor.fit.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class ClsUtils {

    /**
     * Calls the hidden BluetoothDevice.removeBond() to unpair the device.
     */
    public static boolean removeBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method removeBond = btClass.getMethod("removeBond");
        // The cast requires the invoked method to return a boolean.
        return (Boolean) removeBond.invoke(device);
    }
}
