/*
 * Syncs sleep detail rows in both directions through /sync/sleepDetail; each row holds integer
 * start, hour and step values. getUpData bundles the credentials, the newest local last_modified
 * from SleepDetailBiz, and the rows SleepDetailBiz reports as needing sync, under sleep_detail.
 * After SyncTemplate.sync() sees result 0, saveDownData turns each entry of the reply's
 * sleep_detail array into a SleepDetailEntity and passes it to SleepDetailBiz.saveSyncData.
 */
package com.zendavex.cardioconnect.sync;

import com.zendavex.cardioconnect.db.SleepDetailEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.login.LoginConfig;
import com.zendavex.cardioconnect.sleep.SleepDetailBiz;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncSleepDetail extends SyncTemplate {

	private static SyncSleepDetail instance = null;

	private SyncSleepDetail() {

	}

	public static SyncSleepDetail getInstance() {
		if (instance == null) {
			instance = new SyncSleepDetail();
		}

		return instance;
	}

	@Override
	public String getSyncUri() {
		return "/sync/sleepDetail";
	}

	@Override
	public void saveDownData(JSONObject jsonResult) throws JSONException {
		// The reply must carry a sleep_detail array; without it getJSONArray throws and nothing is
		// saved.
		JSONArray sleepDetailJsonList = jsonResult.getJSONArray(SLEEP_DETAIL);
		for (int i = 0; i < sleepDetailJsonList.length(); i++) {
			JSONObject sleepDetailJson = sleepDetailJsonList.getJSONObject(i);
			SleepDetailEntity savedSleepDetailData = new SleepDetailEntity();

			savedSleepDetailData.setGuid(sleepDetailJson.getString(GUID));
			savedSleepDetailData.setDeleted(sleepDetailJson.getInt(DELETED));
			savedSleepDetailData.setLast_modified(sleepDetailJson.getString(LAST_MODIFIED));
			// Server rows are stored marked SYNC_STATUS_NONE, with the server's last_modified.
			savedSleepDetailData.setSync_status(SyncEntity.SYNC_STATUS_NONE);

			savedSleepDetailData.setStart(sleepDetailJson.getInt(START));
			savedSleepDetailData.setHour(sleepDetailJson.getInt(HOUR));
			// getInt truncates a fractional number, so a step value of 12.9 is stored as 12.
			savedSleepDetailData.setStep(sleepDetailJson.getInt(STEP));

			SleepDetailBiz.getInstance().saveSyncData(savedSleepDetailData);
		}
	}

	@Override
	public JSONObject getUpData() throws JSONException {
		JSONObject upData = new JSONObject();
		upData.put(USER_ID, LoginConfig.getUserId());
		upData.put(USER_PWD, LoginConfig.getUserPwd());
		upData.put(MAX_LAST_MODIFIED, SleepDetailBiz.getInstance().getSyncMaxLastModified());

		JSONArray upSleepDetailList = new JSONArray();
		List<SleepDetailEntity> upSleepDetailDataList = SleepDetailBiz.getInstance().getSyncNeededData();
		for (SleepDetailEntity upSleepDetailData : upSleepDetailDataList) {
			JSONObject upSleepDetail = new JSONObject();
			upSleepDetail.put(GUID, upSleepDetailData.getGuid());
			// Every entry carries its guid and deleted flag, so a deleted row is still sent, as an
			// entry with its flag set.
			upSleepDetail.put(DELETED, upSleepDetailData.getDeleted());

			upSleepDetail.put(START, upSleepDetailData.getStart());
			upSleepDetail.put(HOUR, upSleepDetailData.getHour());
			upSleepDetail.put(STEP, upSleepDetailData.getStep());

			upSleepDetailList.put(upSleepDetail);
		}

		upData.put(SLEEP_DETAIL, upSleepDetailList);
		return upData;
	}
}
