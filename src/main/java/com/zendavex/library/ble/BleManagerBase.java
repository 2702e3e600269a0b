package com.zendavex.library.ble;

import android.bluetooth.BluetoothDevice;

/**
 * E fixes which callback interface setGattCallbacks accepts for this manager.
 */
public interface BleManagerBase<E extends BleManagerBaseCallbacks> {
	void setGattCallbacks(E gattCallbacks);
    /**
     * Connect to peripheral.
     * @param device : the target device to connect
     * @param openGattServer : when true, open the GATT server instead of connecting to the device as a client
     */
	void connect(BluetoothDevice device, boolean openGattServer);
	void disconnect();
	void closeBluetoothGatt();
}
