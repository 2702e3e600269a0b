/*
 * Points of interest sync through SyncTemplate via the PoiBiz singleton: getUpData sends
 * credentials, the newest local last_modified and all pending PoiEntity rows under poi, and
 * saveDownData reads the same key back and saves each row. One instance is created lazily and
 * reused.
 */
package com.zendavex.cardioconnect.sync;

import com.zendavex.cardioconnect.db.PoiEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.gps.poi.PoiBiz;
import com.zendavex.cardioconnect.login.LoginConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPoi extends SyncTemplate {
	private static SyncPoi instance;

	private SyncPoi() {
		super();
	}

	public static SyncPoi getInstance() {
		if (instance == null) {
			instance = new SyncPoi();
		}
		return instance;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/poi";
	}

	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		// The array key and the name, icon, lat, lon and ati fields use literal strings, so they
		// must be changed in both methods together.
		JSONArray array = jsonResult.getJSONArray("poi");
		for (int i = 0; i < array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			PoiEntity entity = new PoiEntity();
			entity.setGuid(one.getString(GUID));
			entity.setDeleted(one.getInt(DELETED));
			entity.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			entity.setLast_modified(one.getString(LAST_MODIFIED));
			entity.setName(one.getString("name"));
			entity.setStart(one.getString(START));
			entity.setIcon(one.getInt("icon"));
			// lat, lon and ati are read as doubles and icon as an int; a value that can't be read
			// as that type throws JSONException.
			entity.setLat(one.getDouble("lat"));
			entity.setLon(one.getDouble("lon"));
			entity.setAti(one.getDouble("ati"));
			// Each row is stored before the next is parsed, so a failure partway keeps the earlier
			// rows.
			PoiBiz.getInstance().saveSyncData(entity);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		// 先封装一个 JSON 对象
		JSONObject all = new JSONObject();
		all.put(USER_ID, LoginConfig.getUserId());
		all.put(USER_PWD, LoginConfig.getUserPwd());
		all.put(MAX_LAST_MODIFIED, PoiBiz.getInstance().getSyncMaxLastModified());
		JSONArray array = new JSONArray();
		List<PoiEntity> list = PoiBiz.getInstance().getSyncNeededData();
		for (PoiEntity data : list) {
			JSONObject one = new JSONObject();
			one.put(GUID, data.getGuid());
			one.put(DELETED, data.getDeleted());
			one.put("name", data.getName());
			one.put(START, data.getStart());
			one.put("icon", data.getIcon());
			one.put("lat", data.getLat());
			one.put("lon", data.getLon());
			one.put("ati", data.getAti());
			array.put(one);
		}
		all.put("poi", array);
		return all;
	}

}
