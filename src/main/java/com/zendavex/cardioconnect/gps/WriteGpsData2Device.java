package com.zendavex.cardioconnect.gps;

import android.content.Context;
import android.os.Handler;

import com.zendavex.cardioconnect.BleOperation;
import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.library.utils.zhy.L;

import java.util.Arrays;

/**
 * Writes one GPS record to the watch as a command of the mass-data queue: the packets go to the
 * GATT write queue in order, then the mass-data queue moves on. Nothing comes back for a write.
 */
public class WriteGpsData2Device extends BleOperation.QueuedMassDataCmd {
	private static final String TAG = "WriteGpsData2Device";

	private final Handler mHandler;
	private final BleGpsOperation gpsOperation;
	private final byte[] data;
	private final int dataIndex;

	/**
	 * @param index
	 *            index of the record on the watch, 0xff for a new one
	 */
	public WriteGpsData2Device(Context context, BleGpsOperation gpsOperation, byte[] data, int index) {
		this.mHandler = new Handler(context.getMainLooper());
		this.gpsOperation = gpsOperation;
		this.data = data;
		this.dataIndex = index;
	}

	@Override
	public void execute() {
		int size = BleGpsOperation.PACKET_DATA_LENGTH;
		int amount = (data.length + size - 1) / size;
		L.i(TAG, "execute: bytes=" + data.length + ", packets=" + amount + ", index=" + dataIndex);
		for (int i = 0; i < amount; i++) {
			byte[] dataInPacket = Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
			gpsOperation.writeOnePacket(amount, i + 1, dataIndex, dataInPacket);
		}

		// Released after execute() returns, so the queue's timeout for this command is set and then
		// cancelled.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				BleSportsApplication.getInstance().massDataCmdExecuteSucceed();
			}
		});
	}
}
