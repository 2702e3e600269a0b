package com.zendavex.library.ble;

/**
 * These are the lifecycle events shared by client and server managers. BleManagerCallbacks and
 * BleManagerServerCallback both extend this interface.
 */
public interface BleManagerBaseCallbacks {
    /**
     * Called when a services discovery has finished.
     */
    void onServicesDiscovered();

    /**
     * Called when the device connected.
     */
    void onDeviceConnected();

    /**
     * Called when the device disconnected.
     */
    void onDeviceDisconnected();

    /**
     * Called when there's an error.
     *
     * @param message error message.
     * @param errorCode error code.
     */
    void onError(String message, int errorCode);

    /**
     * Called when device not supported.
     */
    void onDeviceNotSupported();

    /**
     * Called when device requires bonding.
     */
    void onBondingRequired();

    /**
     * Called when device bonded.
     */
    void onBonded();

}
