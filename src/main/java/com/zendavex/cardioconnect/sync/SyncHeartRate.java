/*
 * Heart-rate sessions sync through SyncTemplate: getSyncUri names the endpoint, getUpData packs
 * credentials, the newest local last_modified and all pending HeartRateEntity rows, and
 * saveDownData stores each returned row through HrmBiz. One lazily created instance is shared
 * through getInstance.
 */
package com.zendavex.cardioconnect.sync;

import com.zendavex.cardioconnect.db.HeartRateEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.hrm.HrmBiz;
import com.zendavex.cardioconnect.login.LoginConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncHeartRate extends SyncTemplate {
	private static final String TAG = "SyncHeartRate";

	private static SyncHeartRate instance;

	private SyncHeartRate() {
		super();
	}

	public static SyncHeartRate getInstance() {
		if (instance == null) {
			instance = new SyncHeartRate();
		}
		return instance;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/heartRate";
	}

	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		// Rows are read from the array under the inherited HEART_RATE key; org.json's getters
		// throw JSONException when a key is missing or can't be read as the asked type.
		JSONArray array = jsonResult.getJSONArray(HEART_RATE);
		for (int i = 0; i < array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			HeartRateEntity entity = new HeartRateEntity();
			entity.setAerobic(one.getInt(AEROBIC));
			entity.setAthletic(one.getInt(ATHLETIC));
			entity.setAvg_bpm(one.getInt(AVG_BPM));
			entity.setBpm_array(one.getString(BPM_ARRAY));
			entity.setDeleted(one.getInt(DELETED));
			entity.setGuid(one.getString(GUID));
			entity.setKcal(one.getDouble(KCAL));
			entity.setLast_modified(one.getString(LAST_MODIFIED));
			entity.setMax_bpm(one.getInt(MAX_BPM));
			entity.setStart(one.getString(START));
			// Stored as SYNC_STATUS_NONE, not the SYNC_STATUS_NEEDED state that
			// SyncBiz.getSyncNeededData selects.
			entity.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			entity.setTotal_sec(one.getInt(TOTAL_SEC));
			entity.setWarmup(one.getInt(WARMUP));
			entity.setWeightloss(one.getInt(WEIGHTLOSS));
			// Each row is saved as soon as it is parsed, so an exception partway leaves earlier
			// rows stored and later ones skipped.
			HrmBiz.getInstance().saveSyncData(entity);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject all = new JSONObject();
		all.put(USER_ID, LoginConfig.getUserId());
		all.put(USER_PWD, LoginConfig.getUserPwd());
		all.put(MAX_LAST_MODIFIED, HrmBiz.getInstance().getSyncMaxLastModified());

		JSONArray array = new JSONArray();
		List<HeartRateEntity> list = HrmBiz.getInstance().getSyncNeededData();
		for (HeartRateEntity data : list) {
			JSONObject one = new JSONObject();
			// Upload rows carry guid and deleted plus the measured fields, but neither
			// last_modified nor sync_status.
			one.put(GUID, data.getGuid());
			one.put(DELETED, data.getDeleted());
			one.put(START, data.getStart());
			one.put(TOTAL_SEC, data.getTotal_sec());
			one.put(WARMUP, data.getWarmup());
			one.put(WEIGHTLOSS, data.getWeightloss());
			one.put(AEROBIC, data.getAerobic());
			one.put(ATHLETIC, data.getAthletic());
			one.put(AVG_BPM, data.getAvg_bpm());
			one.put(MAX_BPM, data.getMax_bpm());
			one.put(KCAL, data.getKcal());
			one.put(BPM_ARRAY, data.getBpm_array());
			array.put(one);
		}
		all.put(HEART_RATE, array);
		return all;
	}

}
