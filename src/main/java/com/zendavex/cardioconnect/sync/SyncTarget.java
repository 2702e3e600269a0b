/*
 * Syncs the user's exercise target through /sync/target; the target is one set of values kept in
 * SettingConfig, not a table. getUpData sends the credentials and the stored target last_modified.
 * Only when the sync-needed flag is set does it also send a one-element target array with the
 * unit, the type and four target values. saveDownData writes each reply entry back into
 * SettingConfig and clears that flag.
 */
package com.zendavex.cardioconnect.sync;

import com.zendavex.cardioconnect.login.LoginConfig;
import com.zendavex.cardioconnect.setting.SettingConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncTarget extends SyncTemplate {

	private static SyncTarget instance = null;

	private SyncTarget() {

	}

	public static SyncTarget getInstance() {
		if (instance == null) {
			instance = new SyncTarget();
		}

		return instance;
	}

	@Override
	public String getSyncUri() {
		return "/sync/target";
	}

	@Override
	public void saveDownData(JSONObject jsonResult) throws JSONException {
		JSONArray targetJsonList = jsonResult.getJSONArray(TARGET);
		// Each entry overwrites the same settings, so when the reply has several entries the last
		// one wins.
		for (int i = 0; i < targetJsonList.length(); i++) {
			JSONObject targetJson = targetJsonList.getJSONObject(i);
			// The unit is written with saveUnitNoSync. The sync-needed flag is cleared explicitly
			// at the end of each entry.
			SettingConfig.saveUnitNoSync(targetJson.getInt(UNIT));

			SettingConfig.saveTarget(targetJson.getInt(TYPE), targetJson.getInt(STEP), targetJson.getInt(KCAL),
					targetJson.getInt(MINUTE), targetJson.getInt(METER));

			SettingConfig.saveTargetLastModified(targetJson.getString(LAST_MODIFIED));
			SettingConfig.saveTargetSyncNeeded(false);
		}
	}

	@Override
	public JSONObject getUpData() throws JSONException {
		JSONObject upData = new JSONObject();
		upData.put(USER_ID, LoginConfig.getUserId());
		upData.put(USER_PWD, LoginConfig.getUserPwd());
		upData.put(MAX_LAST_MODIFIED, SettingConfig.getTargetLastModified());

		JSONArray upTarget = new JSONArray();

		// When no local change is flagged, the target array goes up empty but the credentials and
		// last_modified are still sent.
		if (SettingConfig.isTargetSyncNeeded()) {
			JSONObject upTargetData = new JSONObject();
			upTargetData.put(UNIT, SettingConfig.getUnit());
			upTargetData.put(TYPE, SettingConfig.getTargetType());

			upTargetData.put(METER, SettingConfig.getTargetDistance());
			upTargetData.put(MINUTE, SettingConfig.getTargetMinute());
			upTargetData.put(STEP, SettingConfig.getTargetPace());
			upTargetData.put(KCAL, SettingConfig.getTargetKcal());

			upTarget.put(upTargetData);
		}

		upData.put(TARGET, upTarget);
		return upData;
	}
}
