/*
 * Posted on the BusManager bus by BluetoothDeviceManager's connection callback. Each setter
 * returns this, so the event is built in one chained expression. Only the success case sets a
 * DeviceMirror; otherwise getDeviceMirror returns null.
 */
package com.lanrenor.fit.model;

import com.vise.baseble.core.DeviceMirror;
import com.vise.xsnow.event.IEvent;

/** Outcome of a connect: success, a drop (disconnected), or neither (the connect failed). */
public class ConnectEvent implements IEvent {
    private boolean isSuccess;
    /**
     * Read only when isSuccess is false: true marks a drop, false a failed connect.
     */
    private boolean isDisconnected;
    private DeviceMirror deviceMirror;

    public boolean isSuccess() {
        return isSuccess;
    }

    public ConnectEvent setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public boolean isDisconnected() {
        return isDisconnected;
    }

    public ConnectEvent setDisconnected(boolean disconnected) {
        isDisconnected = disconnected;
        return this;
    }

    public DeviceMirror getDeviceMirror() {
        return deviceMirror;
    }

    public ConnectEvent setDeviceMirror(DeviceMirror deviceMirror) {
        this.deviceMirror = deviceMirror;
        return this;
    }
}
