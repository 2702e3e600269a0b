/*
 * HrmInterval records sync through SyncTemplate: the endpoint is /sync/hrmInterval, both
 * directions use the array key hrm_interval, and rows pass through the HrmIntervalBiz singleton
 * for storage and for finding pending data. One instance exists, created on the first getInstance
 * call.
 */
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
		// The array key and the count field are literal strings rather than inherited constants,
		// so renaming them means editing both methods.
		JSONArray array = jsonResult.getJSONArray("hrm_interval");
		for (int i = 0; i < array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			HrmIntervalEntity entity = new HrmIntervalEntity();
			entity.setGuid(one.getString(GUID));
			entity.setDeleted(one.getInt(DELETED));
			// Downloaded rows get SYNC_STATUS_NONE and the server's last_modified, rather than the
			// SYNC_STATUS_NEEDED state selected for upload.
			entity.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			entity.setLast_modified(one.getString(LAST_MODIFIED));
			entity.setDate(one.getString(DATE));
			entity.setCount(one.getInt("count"));
			entity.setBpm_array(one.getString(BPM_ARRAY));
			HrmIntervalBiz.getInstance().saveSyncData(entity);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		// 先封装一个 JSON 对象
		JSONObject all = new JSONObject();
		all.put(USER_ID, LoginConfig.getUserId());
		all.put(USER_PWD, LoginConfig.getUserPwd());
		// The newest local last_modified goes along with the credentials; each pending row follows
		// in the array.
		all.put(MAX_LAST_MODIFIED, HrmIntervalBiz.getInstance().getSyncMaxLastModified());
		JSONArray array = new JSONArray();
		List<HrmIntervalEntity> list = HrmIntervalBiz.getInstance().getSyncNeededData();
		for (HrmIntervalEntity data : list) {
			JSONObject one = new JSONObject();
			one.put(GUID, data.getGuid());
			one.put(DELETED, data.getDeleted());
			one.put(DATE, data.getDate());
			one.put("count", data.getCount());
			one.put(BPM_ARRAY, data.getBpm_array());
			array.put(one);
		}
		all.put("hrm_interval", array);
		return all;
	}

}
