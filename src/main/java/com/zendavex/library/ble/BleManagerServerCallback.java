package com.zendavex.library.ble;

import java.util.UUID;

/**
 * The base lifecycle events plus GATT server events. These four methods have the same signatures
 * as in BleManagerCallbacks.
 */
public interface BleManagerServerCallback extends BleManagerBaseCallbacks{
    /**
     * Called when no response write request executed.
     *
     * @param charUuid  characteristic uuid
     * @param charValue new characteristic value
     */
    void onCharacteristicWriteRequestNoResponse(UUID charUuid, byte[] charValue);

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
}
