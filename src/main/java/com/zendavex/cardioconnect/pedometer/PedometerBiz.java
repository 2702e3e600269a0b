package com.zendavex.cardioconnect.pedometer;

import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.PedometerEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.Guid;
import com.zendavex.library.utils.zhy.L;

import java.util.Date;

/**
 * Access to the daily rows of the pedometer table.
 */
public class PedometerBiz extends DailySyncBiz<PedometerEntity> {
	private static final String TAG = "PedometerBiz";
	private static PedometerBiz instance = null;

	private PedometerBiz() {
		dao = DatabaseHelper.getHelper().getPedometerDao();
	}

	public static PedometerBiz getInstance() {
		if (instance == null) {
			instance = new PedometerBiz();
		}
		return instance;
	}

	/**
	 * Stores the day's active seconds and steps: the row of that date takes them, or a new row is
	 * created. Either way the row is marked for sync.
	 */
	public void saveSportsData(Date date, int second, int step) {
		String compatDate = DateUtil.formatCompatDateString(date);
		PedometerEntity dbEntity = queryFirst(compatDate, null);
		if (dbEntity == null) {
			PedometerEntity entity = new PedometerEntity();
			entity.setGuid(Guid.genCompatGuid());
			entity.setDeleted(SyncEntity.DELETED_NO);
			entity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
			entity.setDate(compatDate);
			entity.setSecond(second);
			entity.setStep(step);
			dao.create(entity);
			L.i(TAG, "saveSportsData: create date=" + compatDate);
		} else {
			dbEntity.setSecond(second);
			dbEntity.setStep(step);
			dbEntity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
			dao.update(dbEntity);
			L.i(TAG, "saveSportsData: update date=" + compatDate);
		}
	}

	/**
	 * Null when the date has no row.
	 */
	public PedometerEntity getPedometerDataByDate(Date date) {
		return queryFirst(DateUtil.formatCompatDateString(date), null);
	}

	@Override
	protected String getDate(PedometerEntity entity) {
		return entity.getDate();
	}
}
