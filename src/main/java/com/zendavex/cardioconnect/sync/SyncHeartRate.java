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
		JSONArray array = jsonResult.getJSONArray("heart_rate");
		for (int i = 0; i < array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			HeartRateEntity entity = new HeartRateEntity();
			entity.setAerobic(one.getInt("aerobic"));
			entity.setAthletic(one.getInt("athletic"));
			entity.setAvg_bpm(one.getInt("avg_bpm"));
			entity.setBpm_array(one.getString("bpm_array"));
			entity.setDeleted(one.getInt("deleted"));
			entity.setGuid(one.getString("guid"));
			entity.setKcal(one.getDouble("kcal"));
			entity.setLast_modified(one.getString("last_modified"));
			entity.setMax_bpm(one.getInt("max_bpm"));
			entity.setStart(one.getString("start"));
			entity.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			entity.setTotal_sec(one.getInt("total_sec"));
			entity.setWarmup(one.getInt("warmup"));
			entity.setWeightloss(one.getInt("weightloss"));
			HrmBiz.getInstance().saveSyncData(entity);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject all = new JSONObject();
		all.put("user_id", LoginConfig.getUserId());
		all.put("user_pwd", LoginConfig.getUserPwd());
		all.put("max_last_modified", HrmBiz.getInstance().getSyncMaxLastModified());

		JSONArray array = new JSONArray();
		List<HeartRateEntity> list = HrmBiz.getInstance().getSyncNeededData();
		for (HeartRateEntity data : list) {
			JSONObject one = new JSONObject();
			one.put("guid", data.getGuid());
			one.put("deleted", data.getDeleted());
			one.put("start", data.getStart());
			one.put("total_sec", data.getTotal_sec());
			one.put("warmup", data.getWarmup());
			one.put("weightloss", data.getWeightloss());
			one.put("aerobic", data.getAerobic());
			one.put("athletic", data.getAthletic());
			one.put("avg_bpm", data.getAvg_bpm());
			one.put("max_bpm", data.getMax_bpm());
			one.put("kcal", data.getKcal());
			one.put("bpm_array", data.getBpm_array());
			array.put(one);
		}
		all.put("heart_rate", array);
		return all;
	}

}
