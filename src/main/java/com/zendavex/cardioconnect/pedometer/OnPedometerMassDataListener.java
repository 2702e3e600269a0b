package com.zendavex.cardioconnect.pedometer;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zendavex.cardioconnect.BleOperation;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.zhy.L;

/**
 * Base of the 198/199 step listeners.
 * <p>
 * Steps per hour come on FF13 in 4 packets (keys 1..4), 6 hours per packet. Payload of one packet
 * (16 bytes, little-endian):
 * <pre>
 * 0      first hour of the packet (0, 6, 12 or 18)
 * 1..12  six u16 step counts, for that hour and the 5 following
 * 13..15 unused
 * </pre>
 */
public abstract class OnPedometerMassDataListener extends BleOperation.OnMassDataListener {
	private static final String TAG = "OnPedometerMassDataListener";

	private static final int HOURS_IN_PACKET = 6;

	/**
	 * Hour (0..23) to steps. Hours outside 0..23 are dropped; hours not sent are absent.
	 */
	protected SparseIntArray getHourStepDictFromPackets(SparseArray<byte[]> allPacketsMap) {
		SparseIntArray hourStepDict = new SparseIntArray();
		for (int i = 0; i < allPacketsMap.size(); i++) {
			byte[] packet = allPacketsMap.valueAt(i);
			int firstHour = ByteUtil.getUInt(packet[0]);
			for (int j = 0; j < HOURS_IN_PACKET; j++) {
				int hour = firstHour + j;
				if (hour > 23) {
					break;
				}
				int step = ByteUtil.getUIntLessEndian(packet[1 + j * 2], packet[2 + j * 2]);
				hourStepDict.put(hour, step);
			}
		}
		L.i(TAG, "getHourStepDictFromPackets: " + hourStepDict);
		return hourStepDict;
	}
}
