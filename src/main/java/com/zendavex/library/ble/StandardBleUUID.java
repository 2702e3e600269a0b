package com.zendavex.library.ble;

import java.util.UUID;

/**
 * Assigned numbers of the Bluetooth SIG, each a 16-bit short UUID expanded into the Bluetooth base
 * UUID.
 */
public class StandardBleUUID {
    /** Generic Access */
    public final static UUID GA_SERVICE_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    /** Generic Attribute */
    public final static UUID GAS_SERVICE_UUID = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    /** Immediate Alert */
    public final static UUID IA_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    /** Link Loss */
    public final static UUID LL_SERVICE_UUID = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
    /** Tx Power */
    public final static UUID TP_SERVICE_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    /** Device Information */
    public final static UUID DIS_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    /** Heart Rate */
    public final static UUID HRM_SERVICE_UUID = UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");
    /** Battery Service */
    public final static UUID BS_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    /** Running Speed and Cadence */
    public final static UUID RSC_SERVICE_UUID = UUID.fromString("00001814-0000-1000-8000-00805f9b34fb");

    /** Client Characteristic Configuration descriptor */
    public final static UUID NOTIFY_DESC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Alert Level */
    public final static UUID IA_CHAR_ALERT_LEVEL_UUID = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");
    /** Heart Rate Measurement */
    public final static UUID HRM_CHAR_MEASURE_UUID = UUID.fromString("00002A37-0000-1000-8000-00805f9b34fb");
}
