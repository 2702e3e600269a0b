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

	@Override
	public String getSyncUri() {
		return "/sync/pedometerDetail";
	}

	@Override
	public void saveDownData(JSONObject jsonResult) throws JSONException {
		JSONArray array = jsonResult.getJSONArray("pedometer_detail");
		for (int i = 0; i < array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			PedometerDetailEntity entity = new PedometerDetailEntity();
			entity.setGuid(one.getString("guid"));
			entity.setDeleted(one.getInt("deleted"));
			entity.setLast_modified(one.getString("last_modified"));
			entity.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			entity.setDate(one.getString("date"));
			entity.setHour(one.getInt("hour"));
			entity.setStep(one.getInt("step"));
			PedometerDetailBiz.getInstance().saveSyncData(entity);
		}
	}

	@Override
	public JSONObject getUpData() throws JSONException {
		// 先封装一个 JSON 对象
		JSONObject all = new JSONObject();
		all.put("user_id", LoginConfig.getUserId());
		all.put("user_pwd", LoginConfig.getUserPwd());
		all.put("max_last_modified", PedometerDetailBiz.getInstance().getSyncMaxLastModified());
		JSONArray array = new JSONArray();
		List<PedometerDetailEntity> list = PedometerDetailBiz.getInstance().getSyncNeededData();
		for (PedometerDetailEntity data : list) {
			JSONObject one = new JSONObject();
			one.put("guid", data.getGuid());
			one.put("deleted", data.getDeleted());
			one.put("date", data.getDate());
			one.put("hour", data.getHour());
			one.put("step", data.getStep());
			array.put(one);
		}
		all.put("pedometer_detail", array);
		return all;
	}

}
