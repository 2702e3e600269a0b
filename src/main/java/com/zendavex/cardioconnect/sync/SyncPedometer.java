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
		JSONArray array = jsonResult.getJSONArray("pedometer");
		for (int i = 0; i < array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			PedometerEntity entity = new PedometerEntity();
			entity.setDate(one.getString("date"));
			entity.setDeleted(one.getInt("deleted"));
			entity.setGuid(one.getString("guid"));
			entity.setKcal(one.getDouble("kcal"));
			entity.setLast_modified(one.getString("last_modified"));
			entity.setMeter(one.getInt("meter"));
			entity.setSecond(one.getInt("second"));
			entity.setStep(one.getInt("step"));
			entity.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			PedometerBiz.getInstance().saveSyncData(entity);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		// 先封装一个 JSON 对象
		JSONObject all = new JSONObject();
		all.put("user_id", LoginConfig.getUserId());
		all.put("user_pwd", LoginConfig.getUserPwd());
		all.put("max_last_modified", PedometerBiz.getInstance().getSyncMaxLastModified());

		JSONArray array = new JSONArray();
		List<PedometerEntity> list = PedometerBiz.getInstance().getSyncNeededData();
		for (PedometerEntity data : list) {
			JSONObject one = new JSONObject();
			one.put("guid", data.getGuid());
			one.put("deleted", data.getDeleted());
			one.put("date", data.getDate());
			one.put("step", data.getStep());
			one.put("second", data.getSecond());
			one.put("meter", data.getMeter());
			one.put("kcal", data.getKcal());
			array.put(one);
		}
		all.put("pedometer", array);
		return all;
	}

}
