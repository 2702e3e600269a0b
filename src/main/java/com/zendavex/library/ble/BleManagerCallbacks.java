package com.zendavex.library.ble;

import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 * Combines the base events with client results (read, write, notify, RSSI), GATT server events and
 * profile proxy events. BleService implements it and registers itself with its manager, so every
 * event from that manager arrives here. UUID arguments identify the characteristic or service the
 * event concerns.
 */
public interface BleManagerCallbacks extends BleManagerBaseCallbacks {
    /**
     * Called when a read has been executed.
     *
     * @param uuid correspond to which characteristic
     * @param data what data are read
     */
    void onCharacteristicRead(UUID uuid, byte[] data);

    /**
     * Called when a write has been executed.
     *
     * @param charUuid    characteristic uuid
     * @param serviceUuid service of characteristic
     */
    void onCharacteristicWrite(UUID charUuid, UUID serviceUuid);

    /**
     * Called when characteristic value changed.
     *
     * @param uuid  characteristic uuid
     * @param value characteristic value
     */
    void onCharacteristicChanged(UUID uuid, byte[] value);

    /**
     * Called when a descriptor write has been executed.
     *
     * @param charUuid characteristic uuid
     */
    void onDescriptorWrite(UUID charUuid);

    /**
     * Called when a read request remote RSSI has been received.
     * @param rssi : the value
     */
    void onReadRemoteRssi(int rssi);

    /**
     * Called when gatt server open.
     */
    void onGattServerOpened();

    /**
     * Called when the first service has been added.
     */
    void onAddFirstService();

    /**
     * Called when the service has been added in the GATT Server.
     *
     * @param serviceUuid : the uuid of the added service
     */
    void onServiceAdded(UUID serviceUuid);

    /**
     * Called when a service of profile has connected.
     *
     * @param profile the profile
     * @param proxy   the bluetooth profile object
     */
    void onServiceConnected(int profile, BluetoothProfile proxy);

    /**
     * Called when a service has disconnected.
     *
     * @param profile the profile
     */
    void onServiceDisconnected(int profile);

    /**
     * Called when no response write request executed.
     *
     * @param charUuid  characteristic uuid
     * @param charValue new characteristic value
     */
    void onCharacteristicWriteRequestNoResponse(UUID charUuid, byte[] charValue);
}
