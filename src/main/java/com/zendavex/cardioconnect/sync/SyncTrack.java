/*
 * Syncs recorded GPS tracks in both directions through /sync/track. getUpData sends the
 * credentials, TrackBiz's newest last_modified, and each track TrackBiz reports as needing sync.
 * Each track carries its altitude, coordinate, speed and bpm arrays as strings, plus speed,
 * heart-rate, target and total figures. After SyncTemplate.sync() sees result 0, saveDownData
 * reads each entry of the reply's track array into a TrackEntity for TrackBiz.saveSyncData. Upload
 * and download use the same keys, and last_modified is read only on the way down.
 */
package com.zendavex.cardioconnect.sync;

import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.db.TrackEntity;
import com.zendavex.cardioconnect.gps.track.TrackBiz;
import com.zendavex.cardioconnect.login.LoginConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncTrack extends SyncTemplate {

	private static SyncTrack instance = null;

	private SyncTrack() {

	}

	public static SyncTrack getInstance() {
		if (instance == null) {
			instance = new SyncTrack();
		}

		return instance;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/track";
	}

	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		// Every key read below is required: getString, getInt and getDouble throw JSONException
		// when a key is absent. Entries saved before the failing one stay saved.
		JSONArray trackJsonList = jsonResult.getJSONArray("track");
		for (int i = 0; i < trackJsonList.length(); i++) {
			JSONObject trackJson = trackJsonList.getJSONObject(i);
			TrackEntity savedTrackData = new TrackEntity();
			savedTrackData.setGuid(trackJson.getString(GUID));
			savedTrackData.setDeleted(trackJson.getInt(DELETED));
			// Server rows are stored as SYNC_STATUS_NONE, with the server's last_modified.
			savedTrackData.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			savedTrackData.setLast_modified(trackJson.getString(LAST_MODIFIED));
			// The arrays stay strings and are stored without being parsed here.
			savedTrackData.setAltitude_array(trackJson.getString("altitude_array"));
			savedTrackData.setCoordinate_array(trackJson.getString("coordinate_array"));
			savedTrackData.setV_speed_max(trackJson.getDouble("v_speed_max"));
			savedTrackData.setV_speed_avg(trackJson.getDouble("v_speed_avg"));
			savedTrackData.setV_speed_min(trackJson.getDouble("v_speed_min"));
			// getInt truncates fractional numbers; for example, an active_sec of 61.8 is saved as
			// 61.
			savedTrackData.setActive_sec(trackJson.getInt("active_sec"));
			savedTrackData.setTarget_kcal(trackJson.getInt("target_kcal"));
			savedTrackData.setTarget_minute(trackJson.getInt("target_minute"));
			savedTrackData.setTarget_step(trackJson.getInt("target_step"));
			savedTrackData.setSpeed_array(trackJson.getString("speed_array"));
			// start and end are read as strings, unlike the integer start used by sleep data.
			savedTrackData.setStart(trackJson.getString(START));
			savedTrackData.setSpeed_max(trackJson.getDouble("speed_max"));
			savedTrackData.setSpeed_avg(trackJson.getDouble("speed_avg"));
			savedTrackData.setSpeed_min(trackJson.getDouble("speed_min"));
			savedTrackData.setPerimeter(trackJson.getDouble("perimeter"));

			// The heart-rate fields are integers, while the speed fields above are doubles.
			savedTrackData.setHrm_max(trackJson.getInt("hrm_max"));
			savedTrackData.setHrm_avg(trackJson.getInt("hrm_avg"));
			savedTrackData.setHrm_min(trackJson.getInt("hrm_min"));
			savedTrackData.setMode(trackJson.getInt("mode"));
			savedTrackData.setStep(trackJson.getInt(STEP));
			savedTrackData.setTarget_km(trackJson.getInt("target_km"));
			savedTrackData.setMeter(trackJson.getInt(METER));
			savedTrackData.setKcal(trackJson.getInt(KCAL));
			savedTrackData.setArea(trackJson.getDouble("area"));
			savedTrackData.setType(trackJson.getInt(TYPE));
			savedTrackData.setEnd(trackJson.getString(END));

			savedTrackData.setBpm_array(trackJson.getString(BPM_ARRAY));

			TrackBiz.getInstance().saveSyncData(savedTrackData);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject upData = new JSONObject();
		upData.put(USER_ID, LoginConfig.getUserId());
		upData.put(USER_PWD, LoginConfig.getUserPwd());
		// The newest local last_modified goes up as max_last_modified, together with the pending
		// tracks.
		upData.put(MAX_LAST_MODIFIED, TrackBiz.getInstance().getSyncMaxLastModified());

		JSONArray upTrackList = new JSONArray();
		List<TrackEntity> upTrackDataList = TrackBiz.getInstance().getSyncNeededData();
		for (TrackEntity upTrackData : upTrackDataList) {
			JSONObject upTrack = new JSONObject();
			upTrack.put(GUID, upTrackData.getGuid());
			// A track whose deleted value is set is still sent with all its fields.
			upTrack.put(DELETED, upTrackData.getDeleted());
			upTrack.put("altitude_array", upTrackData.getAltitude_array());
			upTrack.put("coordinate_array", upTrackData.getCoordinate_array());
			upTrack.put("v_speed_max", upTrackData.getV_speed_max());
			upTrack.put("v_speed_avg", upTrackData.getV_speed_avg());
			upTrack.put("v_speed_min", upTrackData.getV_speed_min());
			upTrack.put("active_sec", upTrackData.getActive_sec());
			upTrack.put("target_kcal", upTrackData.getTarget_kcal());
			upTrack.put("target_minute", upTrackData.getTarget_minute());
			upTrack.put("target_step", upTrackData.getTarget_step());
			upTrack.put("speed_array", upTrackData.getSpeed_array());
			upTrack.put(START, upTrackData.getStart());
			upTrack.put("speed_max", upTrackData.getSpeed_max());
			upTrack.put("speed_avg", upTrackData.getSpeed_avg());
			upTrack.put("speed_min", upTrackData.getSpeed_min());
			upTrack.put("perimeter", upTrackData.getPerimeter());
			upTrack.put("hrm_max", upTrackData.getHrm_max());
			upTrack.put("hrm_avg", upTrackData.getHrm_avg());
			upTrack.put("hrm_min", upTrackData.getHrm_min());
			upTrack.put("mode", upTrackData.getMode());
			upTrack.put(STEP, upTrackData.getStep());
			upTrack.put("target_km", upTrackData.getTarget_km());
			upTrack.put(METER, upTrackData.getMeter());
			upTrack.put(KCAL, upTrackData.getKcal());
			upTrack.put("area", upTrackData.getArea());
			upTrack.put(TYPE, upTrackData.getType());
			upTrack.put(END, upTrackData.getEnd());
			upTrack.put(BPM_ARRAY, upTrackData.getBpm_array());

			upTrackList.put(upTrack);
		}

		// The tracks go under the literal key track, the same key saveDownData reads.
		upData.put("track", upTrackList);
		return upData;
	}
}
