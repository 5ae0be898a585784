// Stand-in for ViseBle's BluetoothGattChannel: a service/characteristic(/descriptor) used as write, notify or indicate.
package com.vise.baseble.core;

import com.vise.baseble.common.PropertyType;

import java.util.UUID;

public class BluetoothGattChannel {
    private final PropertyType propertyType;
    private final UUID serviceUUID;
    private final UUID characteristicUUID;
    private final UUID descriptorUUID;

    /** descriptorUUID may be null: notify/indicate then use the CCCD (0x2902). */
    public BluetoothGattChannel(PropertyType propertyType, UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID) {
        this.propertyType = propertyType;
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
        this.descriptorUUID = descriptorUUID;
    }

    /** Identifies the channel on its device (property type and UUIDs). */
    public String getGattInfoKey() {
        return propertyType + "/" + serviceUUID + "/" + characteristicUUID + "/" + descriptorUUID;
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public UUID getCharacteristicUUID() {
        return characteristicUUID;
    }

    public UUID getDescriptorUUID() {
        return descriptorUUID;
    }
}
