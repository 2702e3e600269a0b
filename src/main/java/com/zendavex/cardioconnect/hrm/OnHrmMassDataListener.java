package com.zendavex.cardioconnect.hrm;

import android.util.SparseArray;

import com.zendavex.cardioconnect.BleOperation;
import com.zendavex.cardioconnect.db.HrmIntervalEntity;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.zhy.L;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 199 heart-rate history, the answer to command 0x21.
 * <p>
 * Packets keyed 1..n, each holding up to 3 samples of 5 bytes (little-endian); byte 15 is unused:
 * <pre>
 * 0..3  time of the sample, seconds over Y2k (the band's clock); 0 = no sample
 * 4     bpm
 * </pre>
 * Samples are grouped by day into one hrm_interval row each ("h:m:bpm," per sample, in the order
 * received), saved through HrmIntervalBiz.saveHrmData.
 */
public class OnHrmMassDataListener extends BleOperation.OnMassDataListener {
	private static final String TAG = "OnHrmMassDataListener";

	private static final int SAMPLE_LENGTH = 5;
	private static final int SAMPLES_IN_PACKET = 3;

	@Override
	protected void AllPacketsReceived(SparseArray<byte[]> allPacketsMap) {
		if (isEmptyData(allPacketsMap)) {
			L.i(TAG, "AllPacketsReceived: is empty data----------------");
			return;
		}

		// date -> its row
		Map<String, HrmIntervalEntity> dayMap = new LinkedHashMap<String, HrmIntervalEntity>();
		for (int i = 0; i < allPacketsMap.size(); i++) {
			byte[] packet = allPacketsMap.valueAt(i);
			for (int j = 0; j < SAMPLES_IN_PACKET; j++) {
				int offset = j * SAMPLE_LENGTH;
				int second = ByteUtil.getUIntLessEndian(packet[offset], packet[offset + 1], packet[offset + 2], packet[offset + 3]);
				if (second == 0) {
					continue;
				}
				int bpm = ByteUtil.getUInt(packet[offset + 4]);
				String time = DateUtil.getCompatDateTimeStringFromSecondOverY2k(second);
				String date = time.substring(0, 8);

				HrmIntervalEntity entity = dayMap.get(date);
				if (entity == null) {
					entity = new HrmIntervalEntity();
					entity.setDate(date);
					entity.setBpm_array("");
					dayMap.put(date, entity);
				}
				entity.setCount(entity.getCount() + 1);
				entity.setBpm_array(entity.getBpm_array() + Integer.parseInt(time.substring(8, 10)) + ":"
						+ Integer.parseInt(time.substring(10, 12)) + ":" + bpm + ",");
			}
		}

		for (HrmIntervalEntity entity : dayMap.values()) {
			L.i(TAG, "AllPacketsReceived: date=" + entity.getDate() + ", count=" + entity.getCount());
			HrmIntervalBiz.getInstance().saveHrmData(entity);
		}
	}
}
