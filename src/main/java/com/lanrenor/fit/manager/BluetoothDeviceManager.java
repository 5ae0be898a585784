/*
 * Process-wide holder of the BLE link to the watch. init must run first: it starts ViseBle and
 * loads the protocol page into a WebView. The usual order is then connect, bindChannel on the
 * connected device and registerNotify. Connection outcomes and incoming notifications leave
 * through the callback fields as ConnectEvent and NotifyDataEvent on the BusManager bus. Frames
 * handed back from the page enter through write(String), are parsed into bytes and go out in
 * 20-byte writes to the mirror of LanrenorApplication.mDevice.
 */
package com.lanrenor.fit.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.model.ConnectEvent;
import com.lanrenor.fit.model.NotifyDataEvent;
import com.lanrenor.fit.utils.CommAgreement;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.core.BluetoothGattChannel;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.log.ViseLog;
import com.vise.xsnow.event.BusManager;

import java.util.Arrays;
import java.util.UUID;

/**
 * Connects the watch through ViseBle, posts ConnectEvent and NotifyDataEvent on the bus, and writes
 * the frames the protocol page (protocol.html, in the one app-wide WebView) builds.
 */
public class BluetoothDeviceManager {

    /**
     * init loads this into the WebView.
     */
    private static final String PROTOCOL_PAGE = "file:///android_asset/protocol.html";
    /** Largest write the watch takes at once; longer frames go out in pieces. */
    private static final int PACKET_SIZE = 20;

    /**
     * Created on the first getInstance call. The null check is not synchronized.
     */
    private static BluetoothDeviceManager instance;

    /**
     * Null until init runs, so getWebview returns null before that.
     */
    private WebView webview;

    private final IConnectCallback connectCallback = new IConnectCallback() {
        @Override
        public void onConnectSuccess(DeviceMirror deviceMirror) {
            // Only the success event carries the device mirror. The failure and drop events leave
            // it null.
            BusManager.getBus().post(new ConnectEvent().setSuccess(true).setDeviceMirror(deviceMirror));
        }

        @Override
        public void onConnectFailure(BleException exception) {
            ViseLog.i("connect failure: " + exception);
            // success=false with disconnected=false is how subscribers tell a failed connect from
            // a later drop.
            BusManager.getBus().post(new ConnectEvent().setSuccess(false).setDisconnected(false));
        }

        @Override
        public void onDisconnect(boolean isActive) {
            // Active and passive disconnects post the same event. isActive is not passed on.
            BusManager.getBus().post(new ConnectEvent().setSuccess(false).setDisconnected(true));
        }
    };

    /**
     * Used for the plain operations of every bound channel. Results are discarded and failures are
     * only logged.
     */
    private final IBleCallback bleCallback = new IBleCallback() {
        @Override
        public void onSuccess(byte[] data, BluetoothGattChannel channel, BluetoothLeDevice bleDevice) {
        }

        @Override
        public void onFailure(BleException exception) {
            ViseLog.i("ble operation failed: " + exception);
        }
    };

    /**
     * Each notification is posted with its bytes exactly as received, tagged with the device it
     * came from.
     */
    private final IBleCallback notifyCallback = new IBleCallback() {
        @Override
        public void onSuccess(byte[] data, BluetoothGattChannel channel, BluetoothLeDevice bleDevice) {
            BusManager.getBus().post(new NotifyDataEvent().setData(data).setBluetoothLeDevice(bleDevice));
        }

        @Override
        public void onFailure(BleException exception) {
            ViseLog.i("notify failed: " + exception);
        }
    };

    public static BluetoothDeviceManager getInstance() {
        if (instance == null) {
            instance = new BluetoothDeviceManager();
        }
        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init(Context context) {
        // ViseBle has to be initialised before connect, getDeviceMirror or any write is used.
        ViseBle.getInstance().init(context);
        webview = new WebView(context);
        webview.getSettings().setJavaScriptEnabled(true);
        // loadUrl is asynchronous, so the page may not have finished loading when init returns.
        webview.loadUrl(PROTOCOL_PAGE);
    }

    public WebView getWebview() {
        return webview;
    }

    public void connect(BluetoothLeDevice device) {
        // A null device is ignored, so no ConnectEvent is posted for it.
        if (device != null) {
            ViseBle.getInstance().connect(device, connectCallback);
        }
    }

    public void disconnect(BluetoothLeDevice device) {
        ViseBle.getInstance().disconnect(device);
    }

    public boolean isConnected(BluetoothLeDevice device) {
        return ViseBle.getInstance().isConnect(device);
    }

    public void bindChannel(BluetoothLeDevice device, PropertyType propertyType, UUID serviceUUID,
                            UUID characteristicUUID, UUID descriptorUUID) {
        // Without a mirror the device is not connected; nothing is bound and nothing is reported.
        DeviceMirror mirror = ViseBle.getInstance().getDeviceMirror(device);
        if (mirror == null) {
            return;
        }
        BluetoothGattChannel channel = new BluetoothGattChannel(propertyType, serviceUUID, characteristicUUID, descriptorUUID);
        mirror.bindChannel(bleCallback, channel);
        // Only notify and indicate channels get the listener that turns incoming data into
        // NotifyDataEvent. Read and write channels use bleCallback alone.
        if (propertyType == PropertyType.PROPERTY_NOTIFY || propertyType == PropertyType.PROPERTY_INDICATE) {
            mirror.setNotifyListener(channel.getGattInfoKey(), notifyCallback);
        }
    }

    /**
     * Turns on notifications, or indications when isIndicate is true, on the mirror's bound
     * channels. It is ignored when the device has no mirror.
     */
    public void registerNotify(BluetoothLeDevice device, boolean isIndicate) {
        DeviceMirror mirror = ViseBle.getInstance().getDeviceMirror(device);
        if (mirror != null) {
            mirror.registerNotify(isIndicate);
        }
    }

    /** Writes a frame as the protocol page hands it back: hex in double quotes. */
    public void write(String quotedHex) {
        // "null" covers a page result that has no value. Anything under three characters has no
        // room for two quotes around any hex.
        if (TextUtils.isEmpty(quotedHex) || "null".equals(quotedHex) || quotedHex.length() < 3) {
            return;
        }
        write(CommAgreement.parseCommand(quotedHex));
    }

    /** The identity check (cmd_A2) and the unbind (cmd_A3), written while the watch is not verified. */
    public void writeUnverified(String quotedHex) {
        // Goes through the same checks and the same 20-byte split as write.
        write(quotedHex);
    }

    public void write(byte[] data) {
        // Writes always target the application's current device. When that device has no mirror,
        // the data is dropped.
        DeviceMirror mirror = ViseBle.getInstance().getDeviceMirror(LanrenorApplication.mDevice);
        if (mirror == null || data == null) {
            return;
        }
        // Example: a 45-byte frame goes out as writes of 20, 20 and 5 bytes, in that order. An
        // empty array writes nothing.
        for (int i = 0; i < data.length; i += PACKET_SIZE) {
            mirror.writeData(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
        }
    }
}
