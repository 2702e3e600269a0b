package com.zendavex.cardioconnect.sleep;

import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.SleepEntity;
import com.zendavex.cardioconnect.sync.SyncBiz;

/**
 * Access to the nightly rows of the sleep table; syncing comes from SyncBiz.
 */
public class SleepBiz extends SyncBiz<SleepEntity> {
	private static SleepBiz instance = null;

	private SleepBiz() {
		dao = DatabaseHelper.getHelper().getSleepDao();
	}

	public static SleepBiz getInstance() {
		if (instance == null) {
			instance = new SleepBiz();
		}
		return instance;
	}

}
