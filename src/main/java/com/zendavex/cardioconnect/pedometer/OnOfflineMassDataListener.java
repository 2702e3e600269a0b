package com.zendavex.cardioconnect.pedometer;

import android.util.SparseArray;

import com.zendavex.cardioconnect.db.PedometerDetailEntity;
import com.zendavex.cardioconnect.db.SleepDetailEntity;
import com.zendavex.cardioconnect.db.SleepEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.sleep.SleepBiz;
import com.zendavex.cardioconnect.sleep.SleepDetailBiz;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.Guid;
import com.zendavex.library.utils.zhy.L;

/**
 * 198/199 offline records, the answer to command 0x20.
 * <p>
 * One record per packet, packets keyed 1..n. Times are seconds over Y2k, the band's clock as
 * BlePedoOperation.syncTime sets it. Payload of one packet (16 bytes, little-endian):
 * <pre>
 * 0      record type; 0 = none (skipped)
 * type 1, steps of a day     (pedometer):        1..4 day start, 5..8 steps, 9..12 active seconds
 * type 2, steps of an hour   (pedometer_detail): 1..4 hour start, 5..8 steps
 * type 3, one sleep          (sleep):            1..4 start, 5..8 end, 9..10 good, 11..12 bad,
 *                                                13..14 wake (minutes)
 * type 4, one hour of a sleep (sleep_detail):    1..4 start of its sleep, 5 hour (0..23),
 *                                                6..9 movements
 * </pre>
 * A day record replaces the stored day; the others are added as new rows.
 */
public class OnOfflineMassDataListener extends OnPedometerMassDataListener {
	private static final String TAG = "OnOfflineMassDataListener";

	private static final int TYPE_DAY_STEP = 1;
	private static final int TYPE_HOUR_STEP = 2;
	private static final int TYPE_SLEEP = 3;
	private static final int TYPE_SLEEP_HOUR = 4;

	@Override
	protected void AllPacketsReceived(SparseArray<byte[]> allPacketsMap) {
		if (isEmptyData(allPacketsMap)) {
			L.i(TAG, "AllPacketsReceived: is empty data----------------");
			return;
		}

		for (int i = 0; i < allPacketsMap.size(); i++) {
			processOneRecord(allPacketsMap.valueAt(i));
		}
	}

	private void processOneRecord(byte[] one) {
		int type = ByteUtil.getUInt(one[0]);
		int second = ByteUtil.getUIntLessEndian(one[1], one[2], one[3], one[4]);
		String start = DateUtil.getCompatDateTimeStringFromSecondOverY2k(second);
		L.d(TAG, "processOneRecord: type=" + type + ", start=" + start);
		switch (type) {
			case TYPE_DAY_STEP: {
				int step = ByteUtil.getUIntLessEndian(one[5], one[6], one[7], one[8]);
				int activeSecond = ByteUtil.getUIntLessEndian(one[9], one[10], one[11], one[12]);
				PedometerBiz.getInstance().saveSportsData(DateUtil.parseCompatDateString(start.substring(0, 8)), activeSecond, step);
				break;
			}
			case TYPE_HOUR_STEP: {
				PedometerDetailEntity entity = new PedometerDetailEntity();
				setNewSyncFields(entity);
				entity.setDate(start.substring(0, 8));
				entity.setHour(Integer.parseInt(start.substring(8, 10)));
				entity.setStep(ByteUtil.getUIntLessEndian(one[5], one[6], one[7], one[8]));
				PedometerDetailBiz.getInstance().saveSyncData(entity);
				break;
			}
			case TYPE_SLEEP: {
				SleepEntity entity = new SleepEntity();
				setNewSyncFields(entity);
				entity.setDate(start.substring(0, 8));
				entity.setStart(second);
				entity.setEnd(ByteUtil.getUIntLessEndian(one[5], one[6], one[7], one[8]));
				entity.setGood(ByteUtil.getUIntLessEndian(one[9], one[10]));
				entity.setBad(ByteUtil.getUIntLessEndian(one[11], one[12]));
				entity.setWake(ByteUtil.getUIntLessEndian(one[13], one[14]));
				SleepBiz.getInstance().saveSyncData(entity);
				break;
			}
			case TYPE_SLEEP_HOUR: {
				SleepDetailEntity entity = new SleepDetailEntity();
				setNewSyncFields(entity);
				entity.setStart(second);
				entity.setHour(ByteUtil.getUInt(one[5]));
				entity.setStep(ByteUtil.getUIntLessEndian(one[6], one[7], one[8], one[9]));
				SleepDetailBiz.getInstance().saveSyncData(entity);
				break;
			}
			default:
				L.w(TAG, "processOneRecord: skip type=" + type);
				break;
		}
	}

	private void setNewSyncFields(SyncEntity entity) {
		entity.setGuid(Guid.genCompatGuid());
		entity.setDeleted(SyncEntity.DELETED_NO);
		entity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
	}
}
