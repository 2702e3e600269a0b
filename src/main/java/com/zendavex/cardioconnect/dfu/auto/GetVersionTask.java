package com.zendavex.cardioconnect.dfu.auto;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.cardioconnect.sync.SimpleSyncTemplate;
import com.zendavex.cardioconnect.sync.SyncTemplate;
import com.zendavex.library.utils.zhy.L;
import com.zendavex.library.utils.zhy.T;

import org.json.JSONObject;

/**
 * Asks the server for the newest firmware of the stored device type. The answer goes out as the
 * local broadcast BROADCAST_DFU_VERSION with EXTRA_VERSION and EXTRA_PATH (the file's full
 * address); the resumed screen handles it. A failed check shows a toast only when the user asked
 * for it (isManual).
 */
public class GetVersionTask extends AsyncTask<Void, Void, JSONObject> {
	private static final String TAG = "GetVersionTask";

	public static final String BROADCAST_DFU_VERSION = "com.zendavex.cardioconnect.dfu.version";
	public static final String EXTRA_VERSION = "version";
	public static final String EXTRA_PATH = "path";

	private static final String URI_VERSION = "/firmware/version";

	private final Activity activity;
	private final boolean isManual;

	public GetVersionTask(Activity activity, boolean isManual) {
		this.activity = activity;
		this.isManual = isManual;
	}

	/**
	 * The server's reply ({result, version, path}), or null when the check failed.
	 */
	@Override
	protected JSONObject doInBackground(Void... params) {
		final JSONObject[] reply = new JSONObject[1];
		try {
			JSONObject upData = new JSONObject();
			upData.put("device", SettingConfig.getDevice());
			new SimpleSyncTemplate(URI_VERSION, upData) {
				@Override
				protected void saveDownData(JSONObject jsonResult) {
					reply[0] = jsonResult;
				}
			}.sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reply[0];
	}

	@Override
	protected void onPostExecute(JSONObject reply) {
		L.i(TAG, "onPostExecute: reply=" + reply);
		if (reply == null || reply.optString(EXTRA_VERSION).length() == 0) {
			if (isManual) {
				T.showShort(activity, R.string.t_get_version_failed);
			}
			return;
		}
		Intent intent = new Intent(BROADCAST_DFU_VERSION);
		intent.putExtra(EXTRA_VERSION, reply.optString(EXTRA_VERSION));
		intent.putExtra(EXTRA_PATH, SyncTemplate.getServerAddress() + reply.optString(EXTRA_PATH));
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
}
