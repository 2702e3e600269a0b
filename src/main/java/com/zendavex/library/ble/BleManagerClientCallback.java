package com.zendavex.library.ble;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * Client-side callbacks. Unlike BleManagerCallbacks, this interface delivers scan results and does
 * not extend the base lifecycle interface.
 */
public interface BleManagerClientCallback {
	/**
	 * scanRecord holds the raw advertisement bytes as delivered by the scan.
	 */
	void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onReadRemoteRssi(int rssi);
    
    /**
     * Called when a write has been executed.
     * @param serviceUuid : the service of the written characteristic.
     * @param charUuid : the characteristic that was written.
     */
    void onCharacteristicWrite(UUID serviceUuid, UUID charUuid);

    /**
     * Called when characteristic value changed
     * @param characteristicUuid : the characteristic that changed.
     * @param value : the new value.
     */
    void onCharacteristicChanged(UUID characteristicUuid, byte[] value);

    /**
     * Called when a read has been executed.
     * @param characteristicUuid : the characteristic that was read.
     * @param value : the value read.
     */
    void onCharacteristicRead(UUID characteristicUuid, byte[] value);

    /**
     * Called when a make notification has been executed.
     */
    void onDescriptorWrite(UUID uuid);
}
