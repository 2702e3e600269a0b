/*
 * Base for screens that share a title bar: onCreate installs the title_bar layout, and the
 * overridden setContentView variants place each subclass's own layout inside its container frame.
 * The title text and icon come from intent extras or, failing those, from the first entry of the
 * device's dropdown filter. Clicks open the slide menu, the title dropdown, the calendar picker
 * (whose chosen date returns through onActivityResult) or the subclass's today handler. Server
 * sync runs in SyncTask, started by the sync button or a local broadcast, while a second receiver
 * drives the Bluetooth icon from connection broadcasts.
 */
package com.zendavex.cardioconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavex.cardioconnect.dfu.auto.DfuAutoActivity;
import com.zendavex.cardioconnect.dfu.auto.GetVersionTask;
import com.zendavex.cardioconnect.login.LoginActivity;
import com.zendavex.cardioconnect.login.LoginConfig;
import com.zendavex.cardioconnect.menu.SlideMenuActivity;
import com.zendavex.cardioconnect.menu.SpinnerAdapter;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.cardioconnect.sync.SyncHeartRate;
import com.zendavex.cardioconnect.sync.SyncHrmInterval;
import com.zendavex.cardioconnect.sync.SyncPedometer;
import com.zendavex.cardioconnect.sync.SyncPedometerDetail;
import com.zendavex.cardioconnect.sync.SyncPoi;
import com.zendavex.cardioconnect.sync.SyncRank;
import com.zendavex.cardioconnect.sync.SyncRoute;
import com.zendavex.cardioconnect.sync.SyncSleep;
import com.zendavex.cardioconnect.sync.SyncSleepDetail;
import com.zendavex.cardioconnect.sync.SyncTarget;
import com.zendavex.cardioconnect.sync.SyncTrack;
import com.zendavex.cardioconnect.sync.SyncTrackToday;
import com.zendavex.cardioconnect.sync.SyncUserInfo;
import com.zendavex.cardioconnect.util.StringUtil;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.Network;
import com.zendavex.library.utils.ResourceUtil;
import com.zendavex.library.utils.zhy.L;
import com.zendavex.library.utils.zhy.T;

import java.util.Calendar;
import java.util.Date;

/**
 * 具有TitleBar的Activity
 * 
 * 如果要用到日历栏，则调用 setShowCalendarBar() 显示或隐藏
 */
public abstract class TitleBarActivity extends SlideMenuActivity {
	
	private static final String TAG = "TitleBarActivity";
	
	/**
	 * Local broadcast action asking the screen to sync; syncRequestReceiver hears it only between
	 * onResume and onPause.
	 */
	public static final String BROADCAST_REQUEST_SYNC = "com.zendavex.cardioconnect.BROADCAST_REQUEST_SYNC";
	public static final String EXTRA_TITLE_NAME = "extra_title_name";
	public static final String EXTRA_TITLE_ICON = "extra_title_icon";
	/**
	 * Lets onActivityResult tell the calendar picker's result apart from any other request.
	 */
	private static final int REQ_CALENDAR = 31;//日历界面requestCode
	
	private FrameLayout container;
	private TextView titleTv;
	protected Button calendarBtn;
	private View calendarBar;
	protected Button todayBtn;
	protected ImageView bluetoothIv;
	
	
	/**
	 * One listener is shared by the title, calendar, today and menu views and dispatches on the
	 * clicked view's id.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.calendar_btn:
				onCalendarBtnClicked();
				break;
			case R.id.today_btn:
				onTodayBtnClicked();
				break;
			case R.id.title_bar_menu_btn:
				// Acts as a toggle: opens the menu while the main screen shows, otherwise closes
				// it.
				if (slideMenu.isMainScreenShowing()) {
					slideMenu.openMenu();
				} else {
					slideMenu.closeMenu();
				}
				break;
			case R.id.title_bar_name:
				// A new adapter is built on each click, anchored to the title view.
				SpinnerAdapter spinnerAdapter = new SpinnerAdapter(TitleBarActivity.this, titleTv);
				spinnerAdapter.go();
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass version because the override below inflates into container, which
		// is still null here; subclasses must call super.onCreate before their own setContentView.
		super.setContentView(R.layout.title_bar);
		
		container = (FrameLayout) findViewById(R.id.container);
		initTitleBar();
		registerBleStateReceiver();
	}

	@Override
	public void setContentView(int resId) {
		// Subclass layouts are added inside container instead of replacing the title bar layout.
		LayoutInflater.from(this).inflate(resId, container);
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden calendar bar takes no space.
	 */
	public void setShowCalendarBar(boolean isShowCalendarBar) {
		if(isShowCalendarBar) {
			calendarBar.setVisibility(View.VISIBLE);
		} else {
			calendarBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void setContentView(View view) {
		container.addView(view);
	}

	@Override
	public void setContentView(View view,
			ViewGroup.LayoutParams params) {
		container.addView(view, params);
	}

	private void initTitleBar() {
		Intent intent = getIntent();
		// Extras take priority; without them the first element of the device's dropdown filter
		// indexes the name array, so a filter starting with 2 picks the third entry of
		// dropdown_name.
		String titleString = intent.getStringExtra(EXTRA_TITLE_NAME);
		if(titleString == null) {
			String[] names = getResources().getStringArray(R.array.dropdown_name);
			int[] filter = TitleBarUtil.getSpinnerFilter(this);
			titleString = names[filter[0]];
		}
		// An icon id of 0 means no extra was passed, so the icon is taken from dropdown_icon at
		// the same filter index as the name.
		int icon = intent.getIntExtra(EXTRA_TITLE_ICON, 0);
		if(icon == 0) {
			int[] icons = ResourceUtil.getDrawableIds(this, R.array.dropdown_icon);
			int[] filter = TitleBarUtil.getSpinnerFilter(this);
			icon = icons[filter[0]];
		}
		titleTv = (TextView) findViewById(R.id.title_bar_name);
		titleTv.setText(titleString);
		titleTv.setCompoundDrawablesWithIntrinsicBounds(getResources() .getDrawable(icon), null, null, null);
		titleTv.setOnClickListener(onClickListener);

		calendarBtn = (Button) findViewById(R.id.calendar_btn);
		calendarBtn.setOnClickListener(onClickListener);
		
		todayBtn = (Button) findViewById(R.id.today_btn);
		todayBtn.setOnClickListener(onClickListener);
		
		calendarBar = findViewById(R.id.calendar_bar);
		
		ImageView menuImg = (ImageView) findViewById(R.id.title_bar_menu_btn);
		menuImg.setOnClickListener(onClickListener);

		// 蓝牙状态.
		bluetoothIv = (ImageView) findViewById(R.id.iv_bluetooth);
	}
	/**
	 * INVISIBLE rather than GONE keeps the icon's space, so neighbouring title bar views do not
	 * shift when the connection changes.
	 */
	private void setBluetoothIvVisibility(){
		if (BleSportsApplication.getInstance().isBleConnected()) {
			bluetoothIv.setVisibility(View.VISIBLE);
		} else {
			bluetoothIv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, StringUtil.format("onActivityResult(): requestCode={0}, resultCode={1}", 
				requestCode, resultCode));
		// Cancelled results are ignored, so the shown date stays as it was.
		if (resultCode == RESULT_OK) {//操作完成
			switch (requestCode) {
			case REQ_CALENDAR://选中日期
				// Falls back to the current time when the picker returned no date.
				long selectedDateMillis = data.getLongExtra("selectedDateMillis", 
						Calendar.getInstance().getTimeInMillis());
				onCalendarSelectDate(DateUtil.millis2Date(selectedDateMillis));
				break;
			default:
				break;
			}
		}
	}
	
	/*-------子类调用---------*/

	//选择日期
	protected void onCalendarSelectDate(Date date) {
		
	}
	
	//今日
	protected abstract void onTodayBtnClicked();
	
	//保存今天会改变的数据
	protected void saveTodayOnlineData() {
		
	}
	/*----------------------*/
	
	//选择日历
	protected void onCalendarBtnClicked() {
		Intent intent = new Intent(this, CalendarActivity.class);
		startActivityForResult(intent, REQ_CALENDAR);
	}
	
	//点击同步Button
	public void onSyncBtnClicked(View v) {
		//如果在今天界面上有新增的在线数据
		saveTodayOnlineData();
		// Today's data is saved before the checks, so it is kept even when the sync is skipped; a
		// signed-out user is sent to the login screen instead of syncing.
		if (!Network.isConnected(this)) {//检测网络
			showNetworkToast();
		} else {
			if (LoginConfig.getUserId() == null) {//登录检测
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				new SyncTask().execute();
			}
		}
	}
	
	private void showNetworkToast() {
		Toast.makeText(BleSportsApplication.getInstance(),
				R.string.network_abnormal, Toast.LENGTH_SHORT).show();
	}
	
	//同步成功
	protected abstract void onSyncSucceed();
	
	/*-------------implements from Activity------------*/
	@Override
	protected void onResume() {
		super.onResume();
		// Sets the icon from the application's current connection state on each return to the
		// screen, without the flicker animation.
		setBluetoothIvVisibility();
		// Registered here and removed in onPause, so only the resumed screen reacts to sync and
		// firmware-version broadcasts.
		registerSyncRequestReceiver();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterSyncRequestReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The BLE receiver lives from onCreate to onDestroy, so the icon keeps tracking connection
		// changes while the screen is paused.
		unregisterBleStateReceiver();
	}
	/*--------------------------------------------------*/
	
	protected void unregisterSyncRequestReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(syncRequestReceiver);
	}
	
	protected void registerSyncRequestReceiver() {
		L.e(TAG, "registerSyncRequestReceiver...");
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_REQUEST_SYNC);//请求同步
		// The same receiver takes GetVersionTask's version result, so firmware prompts reach only
		// a resumed screen.
		filter.addAction(GetVersionTask.BROADCAST_DFU_VERSION);//请求升级
		LocalBroadcastManager.getInstance(this).registerReceiver(syncRequestReceiver, filter);
	}
	
	private void doCheckUpgrade() {
		L.i(TAG, "doCheckUpgrade...");
		// 检测升级.
		if (!Network.isConnected(this)) {
			return;
		} else {
			new GetVersionTask(this, false).execute();
		}
	}
	
	/**
	 * 接收到同步广播后需要做的处理
	 */
	private void onReceivedSyncRequest() {
		// Unlike the sync button, a broadcast request from a signed-out user does nothing instead
		// of opening the login screen.
		if (LoginConfig.getUserId() != null) {
			if (!Network.isConnected(this)) {//检测网络
				showNetworkToast();
			} else {
				new SyncTask().execute();
			}
		}
	}
	
	private final BroadcastReceiver syncRequestReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			L.e(TAG, "onReceive,action=" + action);
			// A sync request also starts a firmware-version check, but only while the device is
			// connected; that check's result comes back to this same receiver as
			// BROADCAST_DFU_VERSION.
			if(BROADCAST_REQUEST_SYNC.equals(action)) {
				onReceivedSyncRequest();
				if(BleSportsApplication.getInstance().isBleConnected()) {
					doCheckUpgrade();
				}
			}else if(GetVersionTask.BROADCAST_DFU_VERSION.equals(action)){
				String version = intent.getStringExtra(GetVersionTask.EXTRA_VERSION);
				String path = intent.getStringExtra(GetVersionTask.EXTRA_PATH);
				DfuAutoActivity.onGotDfuVersion(version, path, TitleBarActivity.this , false);
			}
		}
	};
	
	protected void unregisterBleStateReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(bleStateReceiver);
	}
	
	protected void registerBleStateReceiver() {
		L.e(TAG, "registerBleStateReceiver....");
		IntentFilter filter = new IntentFilter();
		filter.addAction(BlePedoOperation.BROADCAST_CONNECT_STATE);
		filter.addAction(BlePedoOperation.BROADCAST_MASS_DATA_FINISH);
		LocalBroadcastManager.getInstance(this).registerReceiver(bleStateReceiver, filter);
	}
	
	protected void onMassDataFinished() {
		// Stops the flicker started by onConnectStateChanged, leaving a steady visible icon once
		// the bulk data transfer ends.
		bluetoothIv.clearAnimation();
		bluetoothIv.setVisibility(View.VISIBLE);
	}
	
	protected void onConnectStateChanged(boolean isConnected) {
		if (isConnected) {
			bluetoothIv.setVisibility(View.VISIBLE);
			// The icon flickers from connection until BROADCAST_MASS_DATA_FINISH arrives and
			// onMassDataFinished stops it.
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.flick);
			bluetoothIv.startAnimation(animation);
		} else {
			bluetoothIv.setVisibility(View.INVISIBLE);
			bluetoothIv.clearAnimation();
		}
	}
	
	private final BroadcastReceiver bleStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			L.e(TAG, "onReceive,action=" + action);
			if (BlePedoOperation.BROADCAST_CONNECT_STATE.equals(action)) {
				// A missing extra counts as disconnected.
				boolean isConnected = intent.getBooleanExtra(BlePedoOperation.EXTRA_IS_CONNECTED, false);
				onConnectStateChanged(isConnected);
			}else if(BlePedoOperation.BROADCAST_MASS_DATA_FINISH.equals(action)){
				onMassDataFinished();
			}
		}
	};
	
	/**
	 * Runs the server sync steps off the UI thread and reports the outcome on it, calling
	 * onSyncSucceed only after success.
	 */
	public class SyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			AnimationUtils.loadAnimation(TitleBarActivity.this, R.anim.rotate);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Steps run strictly in order; the first exception skips every remaining step and
			// makes the task report failure.
			try {
				// 同步user.
				SyncUserInfo.getInstance().sync();
				// 同步目标
				SyncTarget.getInstance().sync();
				// Each device code syncs its own data set: 199 adds heart rate to the 198 steps,
				// plus HRM interval only on firmware 3 or later, while 353 syncs track and route
				// data; any other device syncs only user info, target and rank.
				if (SettingConfig.isDevice198()) {
					SyncPedometer.getInstance().sync();
					SyncPedometerDetail.getInstance().sync();
					SyncSleep.getInstance().sync();
					SyncSleepDetail.getInstance().sync();
				} else if (SettingConfig.isDevice199()) {
					SyncPedometer.getInstance().sync();
					SyncPedometerDetail.getInstance().sync();
					SyncSleep.getInstance().sync();
					SyncSleepDetail.getInstance().sync();
					SyncHeartRate.getInstance().sync();
					if (SettingConfig.isFirmwareVersionGreatEqual3()){
						SyncHrmInterval.getInstance().sync();
					}
				} else if (SettingConfig.isDevice353()) {
					SyncPedometer.getInstance().sync();
					SyncPoi.getInstance().sync();
					SyncRoute.getInstance().sync();
					SyncTrack.getInstance().sync();
					SyncTrackToday.getInstance().sync();
				}
				SyncRank.getInstance().sync();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A short toast is shown either way; the subclass hook runs only on success.
			if (result) {
				T.showShort(TitleBarActivity.this, R.string.sync_succeed);
				onSyncSucceed();
			} else {
				T.showShort(TitleBarActivity.this,R.string.sync_failed);
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
