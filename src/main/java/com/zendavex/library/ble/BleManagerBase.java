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
     * @param disconnectFirst : whether to disconnect first
     */
	void connect(BluetoothDevice device, boolean disconnectFirst);
	void disconnect();
	void closeBluetoothGatt();
}
