package com.zendavex.cardioconnect.sync;

import com.zendavex.cardioconnect.login.LoginConfig;
import com.zendavex.cardioconnect.setting.SettingConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncUserInfo extends SyncTemplate {

	private static SyncUserInfo instance = null;

	private SyncUserInfo() {

	}

	public static SyncUserInfo getInstance() {
		if (instance == null) {
			instance = new SyncUserInfo();
		}

		return instance;
	}

	@Override
	public String getSyncUri() {
		return "/sync/userInfo";
	}

	@Override
	public void saveDownData(JSONObject jsonResult) throws JSONException {
		// Each element overwrites the same settings, so if several arrive, the last one wins.
		JSONArray userInfoJsonList = jsonResult.getJSONArray(USER_INFO);
		for (int i = 0; i < userInfoJsonList.length(); i++) {
			JSONObject userInfoJson = userInfoJsonList.getJSONObject(i);
			// The unit goes first: savePhisical reads height, weight and stride in the stored unit.
			SettingConfig.saveUnitNoSync(userInfoJson.getInt(UNIT));
			SettingConfig.saveGender(userInfoJson.getInt(GENDER));
			SettingConfig.saveBirthday(userInfoJson.getString(BIRTHDAY));
			SettingConfig.savePhisical(SettingConfig.getPhsicalType(), userInfoJson.getInt(HEIGHT),
					userInfoJson.getInt(WEIGHT), userInfoJson.getInt(STRIDE));

			SettingConfig.saveUserInfoLastModified(userInfoJson.getString(LAST_MODIFIED));
			// savePhisical raised the flag; clearing it makes the next getUpData() send an empty array.
			SettingConfig.saveUserInfoSyncNeeded(false);
		}
	}

	@Override
	public JSONObject getUpData() throws JSONException {
		JSONObject upData = new JSONObject();
		upData.put(USER_ID, LoginConfig.getUserId());
		upData.put(USER_PWD, LoginConfig.getUserPwd());
		upData.put(MAX_LAST_MODIFIED, SettingConfig.getUserInfoLastModified());

		JSONArray upUserInfo = new JSONArray();

		// At most one user info object is sent, and only while a local change is pending.
		if (SettingConfig.isUserInfoSyncNeeded()) {
			JSONObject upUserInfoData = new JSONObject();
			upUserInfoData.put(UNIT, SettingConfig.getUnit());
			upUserInfoData.put(GENDER, SettingConfig.getGender());
			upUserInfoData.put(BIRTHDAY, SettingConfig.getBirthday());
			// height, weight and stride go in the unit sent above.
			upUserInfoData.put(HEIGHT, SettingConfig.getHeight());
			upUserInfoData.put(WEIGHT, SettingConfig.getWeight());
			upUserInfoData.put(STRIDE, SettingConfig.getStride());

			upUserInfo.put(upUserInfoData);
		}

		upData.put(USER_INFO, upUserInfo);
		return upData;
	}
}
