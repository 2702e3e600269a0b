package com.zendavex.library.ble;

import java.util.UUID;

/**
 * The base is bound to E, so setGattCallbacks accepts only callbacks of that type.
 */
public interface BleManager<E extends BleManagerCallbacks> extends BleManagerBase<E> {
	boolean writeCharacristic(int writeType, byte[] data, UUID serviceUuid, UUID charactristicUuid);
	boolean enableNotify(boolean enable, UUID serviceUuid, UUID charactristicUuid);
	boolean readCharacristic(UUID serviceUuid, UUID charactristicUuid);
}
