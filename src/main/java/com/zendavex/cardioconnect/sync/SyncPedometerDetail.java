/*
 * Hourly step counts (date, hour, step) sync through SyncTemplate, with PedometerDetailBiz
 * supplying pending rows and the newest last_modified and storing downloaded rows. Its three
 * overrides are public, so callers can invoke them directly as well as through the template.
 */
package com.zendavex.cardioconnect.sync;

import com.zendavex.cardioconnect.db.PedometerDetailEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.login.LoginConfig;
import com.zendavex.cardioconnect.pedometer.PedometerDetailBiz;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPedometerDetail extends SyncTemplate {
	private static SyncPedometerDetail instance;

	private SyncPedometerDetail() {
		super();
	}

	public static SyncPedometerDetail getInstance() {
		if (instance == null) {
			instance = new SyncPedometerDetail();
		}
		return instance;
	}

	/**
	 * Declared public, which Java allows for an override, so code outside the package and
	 * subclasses can call it.
	 */
	@Override
	public String getSyncUri() {
		return "/sync/pedometerDetail";
	}

	@Override
	public void saveDownData(JSONObject jsonResult) throws JSONException {
		JSONArray array = jsonResult.getJSONArray(PEDOMETER_DETAIL);
		for (int i = 0; i < array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			PedometerDetailEntity entity = new PedometerDetailEntity();
			entity.setGuid(one.getString(GUID));
			entity.setDeleted(one.getInt(DELETED));
			entity.setLast_modified(one.getString(LAST_MODIFIED));
			// Marked SYNC_STATUS_NONE, not the SYNC_STATUS_NEEDED state that getSyncNeededData
			// selects.
			entity.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			entity.setDate(one.getString(DATE));
			entity.setHour(one.getInt(HOUR));
			entity.setStep(one.getInt(STEP));
			// Saved row by row; a JSONException on a later row leaves earlier ones in the
			// database.
			PedometerDetailBiz.getInstance().saveSyncData(entity);
		}
	}

	@Override
	public JSONObject getUpData() throws JSONException {
		// 先封装一个 JSON 对象
		JSONObject all = new JSONObject();
		all.put(USER_ID, LoginConfig.getUserId());
		all.put(USER_PWD, LoginConfig.getUserPwd());
		all.put(MAX_LAST_MODIFIED, PedometerDetailBiz.getInstance().getSyncMaxLastModified());
		JSONArray array = new JSONArray();
		List<PedometerDetailEntity> list = PedometerDetailBiz.getInstance().getSyncNeededData();
		for (PedometerDetailEntity data : list) {
			JSONObject one = new JSONObject();
			one.put(GUID, data.getGuid());
			one.put(DELETED, data.getDeleted());
			// The upload fields match the download fields except last_modified, which is read on
			// download but not sent.
			one.put(DATE, data.getDate());
			one.put(HOUR, data.getHour());
			one.put(STEP, data.getStep());
			array.put(one);
		}
		all.put(PEDOMETER_DETAIL, array);
		return all;
	}

}
