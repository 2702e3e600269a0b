/*
 * Keeps saved routes in step with the server in both directions through /sync/route.
 * SyncTemplate.sync() first calls getUpData, which packs the credentials, the newest local
 * last_modified and every route RouteBiz lists as needing sync into one JSON body. After a reply
 * with result 0, it calls saveDownData, which rebuilds each entry of the reply's route array as a
 * RouteEntity and hands it to RouteBiz.saveSyncData.
 */
package com.zendavex.cardioconnect.sync;

import com.zendavex.cardioconnect.db.RouteEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.gps.route.RouteBiz;
import com.zendavex.cardioconnect.login.LoginConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRoute extends SyncTemplate {

	private static SyncRoute instance = null;

	private SyncRoute() {

	}

	public static SyncRoute getInstance() {
		if (instance == null) {
			instance = new SyncRoute();
		}

		return instance;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/route";
	}

	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		// A reply without a route array throws JSONException, which sync() rethrows. Entries saved
		// before a bad entry stay saved.
		JSONArray routeJsonList = jsonResult.getJSONArray("route");

		for (int i = 0; i < routeJsonList.length(); i++) {
			JSONObject routeJson = routeJsonList.getJSONObject(i);

			RouteEntity savedRouteData = new RouteEntity();
			savedRouteData.setGuid(routeJson.getString(GUID));
			savedRouteData.setDeleted(routeJson.getInt(DELETED));
			// Rows from the server are stored with SYNC_STATUS_NONE and with the server's own
			// last_modified.
			savedRouteData.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			savedRouteData.setLast_modified(routeJson.getString(LAST_MODIFIED));

			savedRouteData.setName(routeJson.getString("name"));
			savedRouteData.setAltitude_array(routeJson.getString("altitude_array"));
			savedRouteData.setCoordinate_array(routeJson.getString("coordinate_array"));
			savedRouteData.setStart(routeJson.getString(START));

			RouteBiz.getInstance().saveSyncData(savedRouteData);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject upData = new JSONObject();
		upData.put(USER_ID, LoginConfig.getUserId());
		upData.put(USER_PWD, LoginConfig.getUserPwd());
		upData.put(MAX_LAST_MODIFIED, RouteBiz.getInstance().getSyncMaxLastModified());

		JSONArray upRouteList = new JSONArray();
		List<RouteEntity> upRouteDataList = RouteBiz.getInstance().getSyncNeededData();
		for (RouteEntity upRouteData : upRouteDataList) {
			JSONObject upRoute = new JSONObject();
			upRoute.put(GUID, upRouteData.getGuid());
			// last_modified is not sent up; only the download side reads it for each row.
			upRoute.put(DELETED, upRouteData.getDeleted());

			upRoute.put("name", upRouteData.getName());
			upRoute.put("altitude_array", upRouteData.getAltitude_array());
			upRoute.put("coordinate_array", upRouteData.getCoordinate_array());
			upRoute.put(START, upRouteData.getStart());

			upRouteList.put(upRoute);
		}

		// The route array is sent even when it is empty, so the request keeps the same shape.
		upData.put("route", upRouteList);
		return upData;
	}
}
