/*
 * Syncs daily activity totals in both directions through /sync/trackToday. getUpData sends the
 * credentials, TrackTodayBiz's newest last_modified, and the rows TrackTodayBiz lists as needing
 * sync, under track_today. After SyncTemplate.sync() sees result 0, saveDownData turns each entry
 * of the reply's track_today array into a TrackTodayEntity for TrackTodayBiz.saveSyncData. The
 * fields are those of a track without its arrays, start, end, mode, type and bpm data, with a date
 * string added.
 */
package com.zendavex.cardioconnect.sync;

import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.db.TrackTodayEntity;
import com.zendavex.cardioconnect.login.LoginConfig;
import com.zendavex.cardioconnect.pedometer.TrackTodayBiz;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncTrackToday extends SyncTemplate {

	private static SyncTrackToday instance = null;

	private SyncTrackToday() {

	}

	public static SyncTrackToday getInstance() {
		if (instance == null) {
			instance = new SyncTrackToday();
		}

		return instance;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/trackToday";
	}

	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		// A reply without track_today throws JSONException, which sync() rethrows. Every key below
		// is also required, and earlier entries stay saved when a later one fails.
		JSONArray trackTodayJsonList = jsonResult.getJSONArray("track_today");
		for (int i = 0; i < trackTodayJsonList.length(); i++) {
			JSONObject trackTodayJson = trackTodayJsonList.getJSONObject(i);

			TrackTodayEntity savedTrackTodayData = new TrackTodayEntity();
			savedTrackTodayData.setGuid(trackTodayJson.getString(GUID));
			savedTrackTodayData.setDeleted(trackTodayJson.getInt(DELETED));
			// Downloaded rows are stored as SYNC_STATUS_NONE, with the server's last_modified.
			savedTrackTodayData.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			savedTrackTodayData.setLast_modified(trackTodayJson.getString(LAST_MODIFIED));
			// Speeds, perimeter and area are read as doubles. The other fields, apart from date,
			// are read as integers, where getInt truncates; for example, a kcal of 120.6 becomes
			// 120.
			savedTrackTodayData.setV_speed_max(trackTodayJson.getDouble("v_speed_max"));
			savedTrackTodayData.setV_speed_avg(trackTodayJson.getDouble("v_speed_avg"));
			savedTrackTodayData.setV_speed_min(trackTodayJson.getDouble("v_speed_min"));
			savedTrackTodayData.setActive_sec(trackTodayJson.getInt("active_sec"));
			savedTrackTodayData.setTarget_kcal(trackTodayJson.getInt("target_kcal"));
			savedTrackTodayData.setTarget_minute(trackTodayJson.getInt("target_minute"));
			savedTrackTodayData.setTarget_step(trackTodayJson.getInt("target_step"));
			savedTrackTodayData.setSpeed_max(trackTodayJson.getDouble("speed_max"));
			savedTrackTodayData.setSpeed_avg(trackTodayJson.getDouble("speed_avg"));
			savedTrackTodayData.setSpeed_min(trackTodayJson.getDouble("speed_min"));
			savedTrackTodayData.setPerimeter(trackTodayJson.getDouble("perimeter"));
			savedTrackTodayData.setHrm_max(trackTodayJson.getInt("hrm_max"));
			savedTrackTodayData.setHrm_avg(trackTodayJson.getInt("hrm_avg"));
			savedTrackTodayData.setHrm_min(trackTodayJson.getInt("hrm_min"));
			savedTrackTodayData.setStep(trackTodayJson.getInt(STEP));
			savedTrackTodayData.setTarget_km(trackTodayJson.getInt("target_km"));
			savedTrackTodayData.setMeter(trackTodayJson.getInt(METER));
			savedTrackTodayData.setKcal(trackTodayJson.getInt(KCAL));
			savedTrackTodayData.setArea(trackTodayJson.getDouble("area"));
			// date is the only string field here besides guid and last_modified.
			savedTrackTodayData.setDate(trackTodayJson.getString(DATE));

			TrackTodayBiz.getInstance().saveSyncData(savedTrackTodayData);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject upData = new JSONObject();
		upData.put(USER_ID, LoginConfig.getUserId());
		upData.put(USER_PWD, LoginConfig.getUserPwd());
		// max_last_modified comes from TrackTodayBiz, separately from the value SyncTrack sends
		// for full tracks.
		upData.put(MAX_LAST_MODIFIED, TrackTodayBiz.getInstance().getSyncMaxLastModified());

		JSONArray upTrackTodayList = new JSONArray();
		List<TrackTodayEntity> upTrackTodayDataList = TrackTodayBiz.getInstance().getSyncNeededData();
		for (TrackTodayEntity upTrackTodayData : upTrackTodayDataList) {
			JSONObject upTrackToday = new JSONObject();
			upTrackToday.put(GUID, upTrackTodayData.getGuid());
			// Rows whose deleted value is set are sent like any other row, with all their values.
			upTrackToday.put(DELETED, upTrackTodayData.getDeleted());
			upTrackToday.put("v_speed_max", upTrackTodayData.getV_speed_max());
			upTrackToday.put("v_speed_avg", upTrackTodayData.getV_speed_avg());
			upTrackToday.put("v_speed_min", upTrackTodayData.getV_speed_min());
			upTrackToday.put("active_sec", upTrackTodayData.getActive_sec());
			upTrackToday.put("target_kcal", upTrackTodayData.getTarget_kcal());
			upTrackToday.put("target_minute", upTrackTodayData.getTarget_minute());
			upTrackToday.put("target_step", upTrackTodayData.getTarget_step());
			upTrackToday.put("speed_max", upTrackTodayData.getSpeed_max());
			upTrackToday.put("speed_avg", upTrackTodayData.getSpeed_avg());
			upTrackToday.put("speed_min", upTrackTodayData.getSpeed_min());
			upTrackToday.put("perimeter", upTrackTodayData.getPerimeter());
			upTrackToday.put("hrm_max", upTrackTodayData.getHrm_max());
			upTrackToday.put("hrm_avg", upTrackTodayData.getHrm_avg());
			upTrackToday.put("hrm_min", upTrackTodayData.getHrm_min());
			upTrackToday.put(STEP, upTrackTodayData.getStep());
			upTrackToday.put("target_km", upTrackTodayData.getTarget_km());
			upTrackToday.put(METER, upTrackTodayData.getMeter());
			upTrackToday.put(KCAL, upTrackTodayData.getKcal());
			upTrackToday.put("area", upTrackTodayData.getArea());
			// last_modified and sync status are not sent; each uploaded row ends with its date.
			upTrackToday.put(DATE, upTrackTodayData.getDate());

			upTrackTodayList.put(upTrackToday);
		}

		// The array is sent even when empty, and its key matches the one saveDownData reads.
		upData.put("track_today", upTrackTodayList);
		return upData;
	}

}
