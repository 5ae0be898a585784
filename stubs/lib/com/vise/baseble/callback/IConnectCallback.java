// Stand-in for ViseBle's IConnectCallback: the outcome of ViseBle.connect, all on the main thread.
package com.vise.baseble.callback;

import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.exception.BleException;

public interface IConnectCallback {
    /** Connected and services discovered. */
    void onConnectSuccess(DeviceMirror deviceMirror);

    /** The connection could not be made (GATT error or no answer in time). */
    void onConnectFailure(BleException exception);

    /** A connection that had succeeded ended; isActive when this side asked for it. */
    void onDisconnect(boolean isActive);
}
