/*
 * Syncs sleep records in both directions through /sync/sleep. getUpData sends the credentials,
 * SleepBiz's newest last_modified as max_last_modified, and each record SleepBiz marks as needing
 * sync, with its guid, deleted flag, date and the start, end, good, bad and wake values.
 * saveDownData runs only when SyncTemplate.sync() sees result 0; it reads the reply's sleep array
 * back into SleepEntity rows for SleepBiz.saveSyncData.
 */
package com.zendavex.cardioconnect.sync;

import com.zendavex.cardioconnect.db.SleepEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.login.LoginConfig;
import com.zendavex.cardioconnect.sleep.SleepBiz;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncSleep extends SyncTemplate {

	private static SyncSleep instance = null;

	private SyncSleep() {

	}

	public static SyncSleep getInstance() {
		if (instance == null) {
			instance = new SyncSleep();
		}

		return instance;
	}

	@Override
	public String getSyncUri() {
		return "/sync/sleep";
	}

	@Override
	public void saveDownData(JSONObject jsonResult) throws JSONException {
		// The array is read with getJSONArray, so a reply lacking sleep throws and sync() rethrows
		// the exception. A missing or non-numeric field in one entry stops the loop, and entries
		// saved before it stay saved.
		JSONArray sleepJsonList = jsonResult.getJSONArray(SLEEP);
		for (int i = 0; i < sleepJsonList.length(); i++) {
			JSONObject sleepJson = sleepJsonList.getJSONObject(i);
			SleepEntity savedSleepData = new SleepEntity();

			savedSleepData.setGuid(sleepJson.getString(GUID));
			savedSleepData.setDeleted(sleepJson.getInt(DELETED));
			savedSleepData.setLast_modified(sleepJson.getString(LAST_MODIFIED));
			// Each server row is marked SYNC_STATUS_NONE and keeps the server's last_modified
			// before it is saved.
			savedSleepData.setSync_status(SyncEntity.SYNC_STATUS_NONE);

			savedSleepData.setDate(sleepJson.getString(DATE));
			savedSleepData.setBad(sleepJson.getInt(BAD));
			savedSleepData.setEnd(sleepJson.getInt(END));
			savedSleepData.setGood(sleepJson.getInt(GOOD));
			savedSleepData.setStart(sleepJson.getInt(START));
			savedSleepData.setWake(sleepJson.getInt(WAKE));

			SleepBiz.getInstance().saveSyncData(savedSleepData);
		}
	}

	@Override
	public JSONObject getUpData() throws JSONException {
		JSONObject upData = new JSONObject();
		upData.put(USER_ID, LoginConfig.getUserId());
		upData.put(USER_PWD, LoginConfig.getUserPwd());
		// max_last_modified carries the newest last_modified stored locally, read before the
		// pending records are gathered.
		upData.put(MAX_LAST_MODIFIED, SleepBiz.getInstance().getSyncMaxLastModified());

		JSONArray upSleepList = new JSONArray();
		List<SleepEntity> upSleepDataList = SleepBiz.getInstance().getSyncNeededData();
		for (SleepEntity upSleepData : upSleepDataList) {
			JSONObject upSleep = new JSONObject();
			upSleep.put(GUID, upSleepData.getGuid());
			// The upload leaves out last_modified and sync status; the server gets the guid, the
			// deleted flag and the data fields.
			upSleep.put(DELETED, upSleepData.getDeleted());

			upSleep.put(DATE, upSleepData.getDate());
			upSleep.put(START, upSleepData.getStart());
			upSleep.put(END, upSleepData.getEnd());
			upSleep.put(GOOD, upSleepData.getGood());
			upSleep.put(BAD, upSleepData.getBad());
			upSleep.put(WAKE, upSleepData.getWake());

			upSleepList.put(upSleep);
		}

		upData.put(SLEEP, upSleepList);
		return upData;
	}
}
