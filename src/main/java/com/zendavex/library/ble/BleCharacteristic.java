package com.zendavex.library.ble;

import java.util.UUID;

public interface BleCharacteristic {
    /**
     * These are this interface's own format codes for getIntValue. They differ from the
     * BluetoothGattCharacteristic FORMAT_ values.
     */
    public static final int UINT32 = 0x00;
    public static final int UINT16 = 0x01;
    public static final int UINT8 = 0x02;

    /**
     * Returns the UUID of this characteristic.
     *
     * @return UUID of this characteristic
     */
    UUID getUuid();

    /**
     * Returns the stored value for this characteristic.
     *
     * @return Cached value of the characteristic
     */
    byte[] getValue();

    int getIntValue(int formatType, int offset);

    String getStringValue(int offset);

    /**
     * Returns the underlying object typed as Object. Callers cast it to the wrapped type.
     */
    Object getWrappedChracteristic();
}
