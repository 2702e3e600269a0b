/*
 * One lazily created instance points the inherited dao at the heart-rate DAO, so SyncBiz's shared
 * methods work on that table.
 */
package com.zendavex.cardioconnect.hrm;

import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.HeartRateEntity;
import com.zendavex.cardioconnect.sync.SyncBiz;

/**
 * Access to the heart_rate table; syncing comes from SyncBiz.
 */
public class HrmBiz extends SyncBiz<HeartRateEntity> {
	private static HrmBiz instance = null;

	private HrmBiz() {
		dao = DatabaseHelper.getHelper().getHeartRateDao();
	}

	public static HrmBiz getInstance() {
		if (instance == null) {
			instance = new HrmBiz();
		}
		return instance;
	}

}
