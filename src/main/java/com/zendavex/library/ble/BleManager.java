package com.zendavex.library.ble;

import java.util.UUID;

/**
 * The base is bound to BleManagerCallbacks whatever E is, so setGattCallbacks accepts any
 * BleManagerCallbacks.
 */
public interface BleManager<E extends BleManagerCallbacks> extends BleManagerBase<BleManagerCallbacks> {
	boolean writeCharacristic(int writeType, byte[] data, UUID serviceUuid, UUID charactristicUuid);
	boolean enableNotify(boolean enable, UUID serviceUuid, UUID charactristicUuid);
	boolean readCharacristic(UUID peripheralUuid, UUID charactristicUuid);
}
