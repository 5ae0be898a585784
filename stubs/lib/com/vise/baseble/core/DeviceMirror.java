// Stand-in for ViseBle's DeviceMirror: one GATT connection (connectGatt, discovery), its channels, notifications and a write queue.
package com.vise.baseble.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Everything it reports arrives on the main thread. */
@SuppressWarnings("deprecation")
public class DeviceMirror {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int OPERATE_TIMEOUT = 5000;
    private static final int CONNECTING = 0, CONNECTED = 1, CLOSED = 2;

    private final BluetoothLeDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, BluetoothGattChannel> channels = new LinkedHashMap<>();
    private final Map<String, IBleCallback> bindCallbacks = new HashMap<>();
    private final Map<String, IBleCallback> notifyListeners = new HashMap<>();
    private final Set<String> registered = new HashSet<>();
    private final ArrayDeque<Op> ops = new ArrayDeque<>();
    private BluetoothGattChannel writeChannel;
    private Op current;
    private BluetoothGatt gatt;
    private IConnectCallback connectCallback;
    private int state = CLOSED;

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            lost("connect timeout");
        }
    };

    private final Runnable operateTimeout = new Runnable() {
        @Override
        public void run() {
            finish(false);
        }
    };

    public DeviceMirror(BluetoothLeDevice device) {
        this.device = device;
    }

    public void connect(Context context, IConnectCallback callback) {
        connectCallback = callback;
        state = CONNECTING;
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT);
        BluetoothDevice d = device.getDevice();
        gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? d.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
                : d.connectGatt(context, false, gattCallback);
        if (gatt == null) handler.post(connectTimeout);
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public BluetoothLeDevice getBluetoothLeDevice() {
        return device;
    }

    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    /**
     * Binds a channel (a new one with the same key replaces the old). The callback hears each write
     * on a WRITE channel, and the CCCD write of registerNotify on a NOTIFY/INDICATE channel.
     */
    public void bindChannel(IBleCallback callback, BluetoothGattChannel channel) {
        String key = channel.getGattInfoKey();
        channels.put(key, channel);
        bindCallbacks.put(key, callback);
        if (channel.getPropertyType() == PropertyType.PROPERTY_WRITE) writeChannel = channel;
    }

    /** Notification data of the channel with this key (getGattInfoKey) goes to listener. */
    public void setNotifyListener(String key, IBleCallback listener) {
        notifyListeners.put(key, listener);
    }

    /** Enables notification (or indication) on every bound NOTIFY (or INDICATE) channel, through its CCCD. */
    public void registerNotify(boolean isIndicate) {
        PropertyType type = isIndicate ? PropertyType.PROPERTY_INDICATE : PropertyType.PROPERTY_NOTIFY;
        byte[] value = isIndicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        for (BluetoothGattChannel channel : channels.values()) {
            if (channel.getPropertyType() != type) continue;
            registered.add(channel.getGattInfoKey());
            enqueue(new Op(channel, value));
        }
    }

    /** Writes data as one write to the last bound WRITE channel; writes go out one by one, each after the last one's callback. */
    public void writeData(byte[] data) {
        // Data of any length is queued here, null included; ViseBle's writeData refuses null data
        // or data longer than 20 bytes and sends nothing.
        if (writeChannel != null) enqueue(new Op(writeChannel, data));
    }

    /** Disconnects; the connect callback hears onDisconnect(true), or onConnectFailure while still connecting. */
    public void disconnect() {
        if (state == CLOSED) return;
        final boolean wasConnected = state == CONNECTED;
        close();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wasConnected) connectCallback.onDisconnect(true);
                else connectCallback.onConnectFailure(new BleException("connect cancelled"));
            }
        });
    }

    /** Closes the GATT and drops queued writes, with no callback. */
    public void close() {
        state = CLOSED;
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(operateTimeout);
        ops.clear();
        current = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    // The connection ended or failed without being asked to.
    private void lost(String why) {
        if (state == CLOSED) return;
        boolean wasConnected = state == CONNECTED;
        close();
        ViseBle.getInstance().remove(this);
        if (wasConnected) connectCallback.onDisconnect(false);
        else connectCallback.onConnectFailure(new BleException(why));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        if (state == CONNECTING && !g.discoverServices()) lost("service discovery refused");
                    } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                        lost("connection state " + newState + ", status " + status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != CONNECTING) return;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        lost("service discovery failed, status " + status);
                        return;
                    }
                    handler.removeCallbacks(connectTimeout);
                    state = CONNECTED;
                    connectCallback.onConnectSuccess(DeviceMirror.this);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            operated(status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            operated(status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            notified(c, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            notified(c, value);
        }
    };

    private void operated(final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != null) finish(status == BluetoothGatt.GATT_SUCCESS);
            }
        });
    }

    private void notified(final BluetoothGattCharacteristic c, byte[] value) {
        final byte[] data = value == null ? null : value.clone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != CONNECTED) return;
                for (BluetoothGattChannel channel : new ArrayList<>(channels.values())) {
                    IBleCallback listener = notifyListeners.get(channel.getGattInfoKey());
                    if (listener != null && registered.contains(channel.getGattInfoKey())
                            && channel.getCharacteristicUUID().equals(c.getUuid())
                            && (c.getService() == null || channel.getServiceUUID().equals(c.getService().getUuid()))) {
                        listener.onSuccess(data, channel, device);
                    }
                }
            }
        });
    }

    private static final class Op {
        final BluetoothGattChannel channel;
        final byte[] data;

        Op(BluetoothGattChannel channel, byte[] data) {
            this.channel = channel;
            this.data = data;
        }
    }

    private void enqueue(Op op) {
        ops.add(op);
        if (current == null) next();
    }

    private void next() {
        while ((current = ops.poll()) != null) {
            if (start(current)) {
                handler.postDelayed(operateTimeout, OPERATE_TIMEOUT);
                return;
            }
            report(current, false);
        }
    }

    private void finish(boolean ok) {
        handler.removeCallbacks(operateTimeout);
        Op op = current;
        current = null;
        report(op, ok);
        if (current == null) next();
    }

    private boolean start(Op op) {
        BluetoothGattService service = state == CONNECTED ? gatt.getService(op.channel.getServiceUUID()) : null;
        BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(op.channel.getCharacteristicUUID());
        if (c == null) return false;
        if (op.channel.getPropertyType() == PropertyType.PROPERTY_WRITE) {
            c.setValue(op.data);
            return gatt.writeCharacteristic(c);
        }
        BluetoothGattDescriptor d = c.getDescriptor(op.channel.getDescriptorUUID() != null ? op.channel.getDescriptorUUID() : CCCD);
        if (d == null || !gatt.setCharacteristicNotification(c, true)) return false;
        d.setValue(op.data);
        return gatt.writeDescriptor(d);
    }

    private void report(Op op, boolean ok) {
        IBleCallback callback = bindCallbacks.get(op.channel.getGattInfoKey());
        if (callback == null) return;
        if (ok) callback.onSuccess(op.data, op.channel, device);
        else callback.onFailure(new BleException("GATT operation failed on " + op.channel.getGattInfoKey()));
    }
}
