/*
 * Holds the GATT UUIDs that BleSportsService matches callbacks against. Each one is a 16-bit value
 * set into the Bluetooth base UUID. The UDS_ constants sit under the FFC0 service, and reads and
 * notifications of FF11, FF13, FF14 and FF21 go to the pedometer and mass-data handlers. The DI_
 * constants are the standard Device Information service, 180A, whose string characteristics are
 * read after bonding.
 */
package com.zendavex.cardioconnect;

import java.util.UUID;

public class NordicBleUUID {

    public final static UUID UDS_SERVICE_UUID = UUID.fromString("0000FFC0-0000-1000-8000-00805f9b34fb");
    public final static UUID UDS_CHAR_TRANSPARENT_UUID = UUID.fromString("0000FF11-0000-1000-8000-00805f9b34fb");
    public final static UUID UDS_CHAR_CMD_UUID = UUID.fromString("0000FF12-0000-1000-8000-00805f9b34fb");
    public final static UUID UDS_CHAR_HOUR_STEP_UUID = UUID.fromString("0000FF13-0000-1000-8000-00805f9b34fb");
    public final static UUID UDS_CHAR_PARAM_UUID = UUID.fromString("0000FF14-0000-1000-8000-00805f9b34fb");
    public final static UUID UDS_CHAR_CURRENT_TIME_UUID = UUID.fromString("0000FF15-0000-1000-8000-00805f9b34fb");
    public final static UUID UDS_CHAR_DATA_UUID = UUID.fromString("0000FF21-0000-1000-8000-00805f9b34fb");

    /**
     * 硬件信息的 Service UUID
     */
    public final static UUID DI_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    /**
     * software revision
     */
    public final static UUID DI_CHAR_SOFTWARE_VERSION = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");
    /**
     * manufacturer
     */
    public final static UUID DI_CHAR_MANUFACTURER = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
    /**
     * model
     */
    public final static UUID DI_CHAR_MODEL = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");
    /**
     * Hardware revision
     */
    public final static UUID DI_CHAR_HARDWARE = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");
}
