package com.zendavex.cardioconnect.sleep;

import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.SleepDetailEntity;
import com.zendavex.cardioconnect.sync.SyncBiz;

/**
 * Access to the hourly rows of the sleep_detail table; syncing comes from SyncBiz.
 */
public class SleepDetailBiz extends SyncBiz<SleepDetailEntity> {
	private static SleepDetailBiz instance = null;

	private SleepDetailBiz() {
		dao = DatabaseHelper.getHelper().getSleepDetailDao();
	}

	public static SleepDetailBiz getInstance() {
		if (instance == null) {
			instance = new SleepDetailBiz();
		}
		return instance;
	}

}
