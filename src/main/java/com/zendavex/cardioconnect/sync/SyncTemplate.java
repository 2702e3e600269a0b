/*
 * Runs one request-and-reply sync round for whatever data a subclass handles. sync() asks the
 * subclass for its path and request body, posts that JSON to the server address plus the path on a
 * new HTTP client, parses the reply and reads its result code. Only a result of 0 leads to a
 * saveDownData call with the whole reply. The shared result codes and JSON key names give every
 * subclass the same field names for sending and receiving.
 */
package com.zendavex.cardioconnect.sync;

import android.util.Log;

import com.zendavex.library.utils.zhy.L;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the server sync tasks: posts the JSON built by getUpData() to the
 * task's URI and, on a successful result, hands the reply to saveDownData().
 */
public abstract class SyncTemplate {

	private static final String TAG = "SyncTemplate ";

	/**
	 * These are the codes the server puts in the reply's result field. sync() returns the value
	 * unchanged, so callers compare it against these constants.
	 */
	public static final int SYNC_SUCCESS = 0;
	public static final int SYNC_EMPTY_USER_ID = -1;
	public static final int SYNC_EMPTY_USER_PWD = -2;
	public static final int SYNC_USER_ID_DUPLICATED = -3;
	public static final int SYNC_USER_ID_NOT_EXIST = -4;
	public static final int SYNC_USER_PWD_WRONG = -5;
	public static final int SYNC_MAIL_SEND_FAILED = -6;
	public static final int SYNC_EMPTY_NEW_PWD = -7;
	public static final int SYNC_FAILED = -8;

	public static final String RESULT = "result";
	public static final String USER_ID = "user_id";
	public static final String USER_PWD = "user_pwd";
	public static final String MAX_LAST_MODIFIED = "max_last_modified";
	public static final String GUID = "guid";
	public static final String DELETED = "deleted";
	public static final String LAST_MODIFIED = "last_modified";

	public static final String KCAL = "kcal";
	public static final String START = "start";
	public static final String STEP = "step";
	public static final String METER = "meter";
	public static final String TYPE = "type";
	public static final String END = "end";
	public static final String BPM_ARRAY = "bpm_array";

	public static final String DATE = "date";

	public static final String TARGET = "target";
	public static final String UNIT = "unit";
	public static final String MINUTE = "minute";

	public static final String PEDOMETER = "pedometer";

	public static final String SLEEP = "sleep";
	public static final String BAD = "bad";
	public static final String GOOD = "good";
	public static final String WAKE = "wake";

	public static final String PEDOMETER_DETAIL = "pedometer_detail";
	public static final String HOUR = "hour";

	public static final String SLEEP_DETAIL = "sleep_detail";

	public static final String SCORE_STEP_WEEK = "score_step_week";

	public static final String USER_INFO = "user_info";
	public static final String GENDER = "gender";
	public static final String BIRTHDAY = "birthday";
	public static final String HEIGHT = "height";
	public static final String WEIGHT = "weight";
	public static final String TOTAL_SEC = "total_sec";

	public static final String WEIGHTLOSS = "weightloss";
	public static final String ATHLETIC = "athletic";
	public static final String AEROBIC = "aerobic";
	public static final String WARMUP = "warmup";
	public static final String SECOND = "second";

	public static final String STRIDE = "stride";
	public static final String HEART_RATE = "heart_rate";
	public static final String MAX_BPM = "max_bpm";
	public static final String AVG_BPM = "avg_bpm";

	/**
	 * Non-zero result codes come back as the return value with nothing saved. Network, HTTP status
	 * and JSON failures escape as exceptions instead.
	 */
	public int sync() throws Exception {
		Log.d(TAG, "sync()");
		HttpClient client = null;

		String strResult = null;
		int result = SYNC_SUCCESS;

		try {
			HttpPost httpRequest = new HttpPost(getServerAddress() + getSyncUri());
			JSONObject upData = getUpData();

			// the password is left out of the log
			JSONObject loggedUpData = new JSONObject(upData.toString());
			// The password is removed from a reparsed copy, which leaves upData itself intact, so
			// the request body below still carries the password.
			loggedUpData.remove(USER_PWD);
			L.d(TAG, "sync: upData=" + loggedUpData.toString(4));

			httpRequest.setEntity(new StringEntity(upData.toString()));

			client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(httpRequest);
			// A null response or any status other than 200 throws a bare Exception, which the
			// catch block rethrows without logging a body.
			if (httpResponse == null || httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception();
			}

			strResult = EntityUtils.toString(httpResponse.getEntity());
			JSONObject jsonResult = new JSONObject(strResult);

			L.d(TAG, "sync: jsonResult=" + jsonResult.toString(4));

			// getInt throws when result is missing, so a reply without it fails rather than
			// counting as a success.
			result = jsonResult.getInt(RESULT);
			L.d(TAG, "sync: result = " + result);

			if (result == SYNC_SUCCESS) {
				saveDownData(jsonResult);
			}
		} catch (Exception ex) {
			if (strResult != null) {
				L.e(TAG, "sync: strResult=" + strResult);
			}
			throw ex;
		} finally {
			// Each call builds its own client and shuts its connections down here, whether the
			// call succeeded or failed.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return result;
	}

	/**
	 * The server address. The system property "cardioconnect.server" replaces it, e.g. with
	 * http://127.0.0.1:PORT for the stand-in in stubs/syncserver.
	 */
	public static String getServerAddress() {
		return System.getProperty("cardioconnect.server", "https://www.vendor.example/device/cardioconnect");
	}

	protected abstract String getSyncUri();

	protected abstract JSONObject getUpData() throws JSONException;

	protected abstract void saveDownData(JSONObject jsonResult) throws JSONException;
}
