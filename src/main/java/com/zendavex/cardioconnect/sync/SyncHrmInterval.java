package com.zendavex.cardioconnect.sync;

import com.zendavex.cardioconnect.db.HrmIntervalEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.hrm.HrmIntervalBiz;
import com.zendavex.cardioconnect.login.LoginConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动生成
 */
public class SyncHrmInterval extends SyncTemplate {
	private static SyncHrmInterval instance;

	private SyncHrmInterval() {
		super();
	}

	public static SyncHrmInterval getInstance() {
		if (instance == null) {
			instance = new SyncHrmInterval();
		}
		return instance;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/hrmInterval";
	}

	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		JSONArray array = jsonResult.getJSONArray("hrm_interval");
		for (int i = 0; i < array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			HrmIntervalEntity entity = new HrmIntervalEntity();
			entity.setGuid(one.getString("guid"));
			entity.setDeleted(one.getInt("deleted"));
			entity.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			entity.setLast_modified(one.getString("last_modified"));
			entity.setDate(one.getString("date"));
			entity.setCount(one.getInt("count"));
			entity.setBpm_array(one.getString("bpm_array"));
			HrmIntervalBiz.getInstance().saveSyncData(entity);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		// 先封装一个 JSON 对象
		JSONObject all = new JSONObject();
		all.put("user_id", LoginConfig.getUserId());
		all.put("user_pwd", LoginConfig.getUserPwd());
		all.put("max_last_modified", HrmIntervalBiz.getInstance().getSyncMaxLastModified());
		JSONArray array = new JSONArray();
		List<HrmIntervalEntity> list = HrmIntervalBiz.getInstance().getSyncNeededData();
		for (HrmIntervalEntity data : list) {
			JSONObject one = new JSONObject();
			one.put("guid", data.getGuid());
			one.put("deleted", data.getDeleted());
			one.put("date", data.getDate());
			one.put("count", data.getCount());
			one.put("bpm_array", data.getBpm_array());
			array.put(one);
		}
		all.put("hrm_interval", array);
		return all;
	}

}
