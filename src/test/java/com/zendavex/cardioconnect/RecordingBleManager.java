package com.zendavex.cardioconnect;

import android.content.Context;

import com.zendavex.library.ble.BleGoogleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A BleGoogleManager that keeps what the app writes to a characteristic instead of queueing it.
 */
public class RecordingBleManager extends BleGoogleManager {
	public final List<byte[]> written = new ArrayList<byte[]>();
	public final List<UUID> characs = new ArrayList<UUID>();

	public RecordingBleManager(Context context) {
		super(context, false);
	}

	@Override
	public boolean writeCharacristic(byte[] data, UUID serviceUUID, UUID characUUID) {
		written.add(data);
		characs.add(characUUID);
		return true;
	}
}
