package com.zendavex.cardioconnect.pedometer;

import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.PedometerDetailEntity;
import com.zendavex.cardioconnect.sync.SyncBiz;

/**
 * Access to the hourly step rows of the pedometer_detail table; syncing comes from SyncBiz.
 */
public class PedometerDetailBiz extends SyncBiz<PedometerDetailEntity> {
	private static PedometerDetailBiz instance = null;

	private PedometerDetailBiz() {
		dao = DatabaseHelper.getHelper().getPedometerDetailDao();
	}

	public static PedometerDetailBiz getInstance() {
		if (instance == null) {
			instance = new PedometerDetailBiz();
		}
		return instance;
	}

}
