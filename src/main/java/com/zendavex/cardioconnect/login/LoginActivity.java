/*
 * Checks the typed user id and password, then sends them on an AsyncTask to the login or register
 * path. The server's code picks the toast shown. On success the account is stored and the screen
 * finishes, and onDestroy then sends the sync request.
 */
package com.zendavex.cardioconnect.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zendavex.cardioconnect.BackTitleBarActivity;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.cardioconnect.sync.SimpleSyncTemplate;
import com.zendavex.cardioconnect.sync.SyncTemplate;
import com.zendavex.library.utils.Network;
import com.zendavex.library.utils.zhy.L;
import com.zendavex.library.utils.zhy.T;

import org.json.JSONObject;

/**
 * Logs in to, or registers, an account on the sync server. An accepted account is kept in
 * LoginConfig and, once this screen is gone, a sync is requested from the page below.
 */
public class LoginActivity extends BackTitleBarActivity {
	private static final String TAG = "LoginActivity";

	/**
	 * Paths passed to SimpleSyncTemplate; onPostExecute also compares with URI_REGISTER to choose
	 * register or login messages.
	 */
	public static final String URI_LOGIN = "/user/login";
	public static final String URI_REGISTER = "/user/register";

	private EditText userNameEt;
	private EditText passwordEt;

	/**
	 * Set only after the server accepts the account; onDestroy sends the sync request only when it
	 * is true.
	 */
	private boolean isLoggedIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTitleString(R.string.setting_signin);

		userNameEt = (EditText) findViewById(R.id.login_username);
		passwordEt = (EditText) findViewById(R.id.login_password);
	}

	public void onLoginBtnClick(View v) {
		doAccount(URI_LOGIN);
	}

	public void onRegisterBtnClick(View v) {
		doAccount(URI_REGISTER);
	}

	private void doAccount(String uri) {
		// Only the id is trimmed: " bob " becomes "bob", while spaces in a password are kept and
		// sent.
		String userId = userNameEt.getText().toString().trim();
		String userPwd = passwordEt.getText().toString();
		// Checked in this order, and the first failure shows its toast and sends nothing.
		if (userId.length() == 0) {
			T.showShort(this, R.string.username_null);
		} else if (userPwd.length() == 0) {
			T.showShort(this, R.string.pwd_null);
		} else if (!Network.isConnected(this)) {
			T.showShort(this, R.string.network_abnormal);
		} else {
			// The network call runs off the main thread; its result comes back in onPostExecute on
			// the main thread.
			new AccountTask(uri, userId, userPwd).execute();
		}
	}

	/**
	 * The page below is resumed by now, so its sync receiver gets the request.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isLoggedIn) {
			BlePedoOperation.sendSyncRequestBroadcast(this);
		}
	}

	/**
	 * Posts {user_id, user_pwd} to the account uri; the result is the server's code, or null when
	 * the server could not be reached.
	 */
	private class AccountTask extends AsyncTask<Void, Void, Integer> {
		private final String uri;
		private final String userId;
		private final String userPwd;

		AccountTask(String uri, String userId, String userPwd) {
			this.uri = uri;
			this.userId = userId;
			this.userPwd = userPwd;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Any exception, whether building the JSON or reaching the server, ends as null and
			// shows the try-later message.
			try {
				JSONObject upData = new JSONObject();
				upData.put(SyncTemplate.USER_ID, userId);
				upData.put(SyncTemplate.USER_PWD, userPwd);
				return new SimpleSyncTemplate(uri, upData).sync();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			L.i(TAG, "onPostExecute: uri=" + uri + ", result=" + result);
			boolean isRegister = URI_REGISTER.equals(uri);
			if (result == null) {
				T.showShort(LoginActivity.this, R.string.failed_try_later);
			} else if (result == SyncTemplate.SYNC_SUCCESS) {
				// Stored before finish, so the account is in LoginConfig by the time onDestroy
				// asks for a sync.
				LoginConfig.saveUser(userId, userPwd);
				isLoggedIn = true;
				T.showShort(LoginActivity.this, isRegister ? R.string.register_succeed : R.string.login_succeed);
				// Finishing leads to onDestroy, where isLoggedIn triggers the sync request.
				finish();
			} else if (result == SyncTemplate.SYNC_USER_ID_DUPLICATED) {
				T.showShort(LoginActivity.this, R.string.duplicated_user);
			} else if (result == SyncTemplate.SYNC_USER_ID_NOT_EXIST) {
				T.showShort(LoginActivity.this, R.string.user_not_exist);
			} else if (result == SyncTemplate.SYNC_USER_PWD_WRONG) {
				T.showShort(LoginActivity.this, R.string.wrong_password);
			} else {
				// Any other server code gets the generic failure message for the action tried.
				T.showShort(LoginActivity.this, isRegister ? R.string.register_failed : R.string.login_failed);
			}
		}
	}
}
