/*
 * Downloads the weekly step ranking and replaces the local copy with it. getUpData sends only the
 * user's id and password, with no upload list or max_last_modified. When SyncTemplate.sync() gets
 * result 0, it calls saveDownData, which clears the stored type-0 rank rows and saves one row per
 * entry of the reply's score_step_week array.
 */
package com.zendavex.cardioconnect.sync;

import com.zendavex.cardioconnect.db.RankEntity;
import com.zendavex.cardioconnect.login.LoginConfig;
import com.zendavex.cardioconnect.rank.RankBiz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步步行步数排行榜
 */
public class SyncRank extends SyncTemplate {

	private static final String TAG = "SyncRank";
	private static SyncRank instance = null;

	private SyncRank() {

	}

	public static SyncRank getInstance() {
		if (instance == null) {
			instance = new SyncRank();
		}

		return instance;
	}

	@Override
	protected String getSyncUri() {
		return "/score/stepWeek";
	}

	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		// 删除旧的所有排行榜记录
		RankBiz.getInstance().deleteAllByType(0);

		JSONArray scoreStepWeekArray = jsonResult.getJSONArray(SCORE_STEP_WEEK);

		for (int i = 0; i < scoreStepWeekArray.length(); i++) {
			// 读出排行榜数据
			JSONObject scoreStepWeek = scoreStepWeekArray.getJSONObject(i);
			RankEntity savedRankData = new RankEntity();
			// Each row is saved with the same type 0 that was just cleared, so the next run
			// replaces these rows too.
			savedRankData.setType(0);
			savedRankData.setUser_id(scoreStepWeek.getString(USER_ID));
			savedRankData.setValue(scoreStepWeek.getInt(STEP));

			RankBiz.getInstance().saveRankData(savedRankData);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject upData = new JSONObject();
		upData.put(USER_ID, LoginConfig.getUserId());
		upData.put(USER_PWD, LoginConfig.getUserPwd());
		return upData;
	}

}
