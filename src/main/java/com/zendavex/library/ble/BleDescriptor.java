package com.zendavex.library.ble;

import java.util.UUID;

public interface BleDescriptor {
    /**
     * Returns the UUID of this descriptor.
     *
     * @return UUID of this descriptor
     */
    UUID getUuid();

    /**
     * Returns the stored value for this descriptor
     *
     * @return Cached value of the descriptor
     */
    byte[] getValue();

    /**
     * Returns the underlying descriptor typed as Object. Callers must cast it.
     */
    Object getWrappedDescriptor();
}
