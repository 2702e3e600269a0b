package com.zendavex.cardioconnect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends the local broadcast BROADCAST_APP_RUNNING_STATE the main pages listen to: state 1 when a
 * screen of the app comes to the front (they scan), 0 when it leaves (they stop scanning).
 */
public class AppRunningStateSender implements Application.ActivityLifecycleCallbacks {
	private final Context context;

	public AppRunningStateSender(Context context) {
		this.context = context;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		send(1);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		send(0);
	}

	private void send(int state) {
		Intent intent = new Intent("com.zendavex.cardioconnect.BROADCAST_APP_RUNNING_STATE");
		intent.putExtra("com.zendavex.cardioconnect.EXTRA_APP_RUNNING_STATE", state);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
