/*
 * Daily pedometer totals sync through SyncTemplate: getUpData sends the credentials,
 * PedometerBiz's newest last_modified and every pending PedometerEntity, and saveDownData writes
 * each entry of the response's PEDOMETER array back through PedometerBiz. getInstance lazily
 * creates and then reuses a single instance.
 */
package com.zendavex.cardioconnect.sync;

import com.zendavex.cardioconnect.db.PedometerEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.login.LoginConfig;
import com.zendavex.cardioconnect.pedometer.PedometerBiz;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPedometer extends SyncTemplate {
	private static SyncPedometer instance;

	private SyncPedometer() {
		super();
	}

	public static SyncPedometer getInstance() {
		if (instance == null) {
			instance = new SyncPedometer();
		}
		return instance;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/pedometer";
	}

	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		// A response without the PEDOMETER array, or a row missing any read field, makes org.json
		// throw JSONException, and rows already saved stay saved.
		JSONArray array = jsonResult.getJSONArray(PEDOMETER);
		for (int i = 0; i < array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			PedometerEntity entity = new PedometerEntity();
			entity.setDate(one.getString(DATE));
			entity.setDeleted(one.getInt(DELETED));
			entity.setGuid(one.getString(GUID));
			// kcal is the only fractional field; date is a string and the counts are ints.
			entity.setKcal(one.getDouble(KCAL));
			entity.setLast_modified(one.getString(LAST_MODIFIED));
			entity.setMeter(one.getInt(METER));
			entity.setSecond(one.getInt(SECOND));
			entity.setStep(one.getInt(STEP));
			// SYNC_STATUS_NONE, not SYNC_STATUS_NEEDED, so the row is not among those
			// SyncBiz.getSyncNeededData returns.
			entity.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			PedometerBiz.getInstance().saveSyncData(entity);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		// 先封装一个 JSON 对象
		JSONObject all = new JSONObject();
		all.put(USER_ID, LoginConfig.getUserId());
		all.put(USER_PWD, LoginConfig.getUserPwd());
		all.put(MAX_LAST_MODIFIED, PedometerBiz.getInstance().getSyncMaxLastModified());

		JSONArray array = new JSONArray();
		List<PedometerEntity> list = PedometerBiz.getInstance().getSyncNeededData();
		for (PedometerEntity data : list) {
			JSONObject one = new JSONObject();
			// Upload rows omit last_modified and sync_status; the other columns match what
			// saveDownData reads.
			one.put(GUID, data.getGuid());
			one.put(DELETED, data.getDeleted());
			one.put(DATE, data.getDate());
			one.put(STEP, data.getStep());
			one.put(SECOND, data.getSecond());
			one.put(METER, data.getMeter());
			one.put(KCAL, data.getKcal());
			array.put(one);
		}
		all.put(PEDOMETER, array);
		return all;
	}

}
